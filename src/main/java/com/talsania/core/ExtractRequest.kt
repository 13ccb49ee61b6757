package com.talsania.core

/**
 * One file to turn into text blocks; the result goes back through reportDocumentExtracted or
 * reportExtractFailed under the same fileId.
 */
data class ExtractRequest(
    var fileId: kotlin.Long,
    var uri: kotlin.String,
    var mime: kotlin.String,
    var wantOcr: kotlin.Boolean,
    var priority: ExtractPriority,
) {
    companion object
}
