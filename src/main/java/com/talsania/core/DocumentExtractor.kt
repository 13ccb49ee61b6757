package com.talsania.core

/**
 * Abstraction over text-document extraction.
 */
interface DocumentExtractor {
    fun extract(request: ExtractRequest): Boolean
    /**
     * Cancels one file by its fileId, not every running extraction.
     */
    fun cancel(`fileId`: Long )
    
    companion object
}
