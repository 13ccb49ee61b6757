/*
 * Describes one download: model identifier, source URL, destination path, total byte count as
 * ULong, and display name.
 */
package com.talsania.core

/**
 * One model to download.
 */
data class DownloadRequest(
    var modelId: kotlin.String, 
    var url: kotlin.String, 
    var destPath: kotlin.String, 
    var totalBytes: kotlin.ULong, 
    var displayName: kotlin.String
) {
    companion object
}
