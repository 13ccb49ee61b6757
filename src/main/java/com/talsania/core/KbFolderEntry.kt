/*
 * Mutable record of one folder entry: uri, name, mime, size and mtime.
 */
package com.talsania.core

data class KbFolderEntry (
    var `uri`: String, 
    var `displayName`: String, 
    var `mime`: String, 
    var `sizeBytes`: Long, 
    var `mtime`: Long
) {
    companion object
}
