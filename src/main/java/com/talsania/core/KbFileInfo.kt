/*
 * Mutable record of one file with its source uri, mime type, size, content hash, index status and
 * tags; only pageCount, category and summary may be null.
 */
package com.talsania.core

data class KbFileInfo (
    var `id`: Long, 
    var `kbId`: Long, 
    var `displayName`: String, 
    var `uri`: String, 
    var `mime`: String, 
    var `sizeBytes`: Long, 
    var `contentHash`: String, 
    var `pageCount`: Long?, 
    var `category`: String?, 
    var `summary`: String?, 
    var `indexStatus`: String, 
    var `createdAt`: Long, 
    var `updatedAt`: Long, 
    var `tags`: List<String>
) {
    companion object
}
