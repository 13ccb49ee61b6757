/*
 * Mutable record: Long id and createdAt, string content, kind and source, nullable sessionId.
 */
package com.talsania.core

data class MemoryInfo(
    var id: kotlin.Long, 
    var content: kotlin.String, 
    var kind: kotlin.String, 
    var source: kotlin.String, 
    var createdAt: kotlin.Long, 
    var sessionId: kotlin.String?
) {
    companion object
}
