/*
 * Decodes the file at path into an ImageBitmap through decodeImageFile, with 1536 as its second
 * argument, or returns null when decoding yields null.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.evlenia.niannian.app.decodeImageFile

internal class RegionImageDecoder(
    private val path: String,
) {
    suspend fun decode(): ImageBitmap? = decodeImageFile(path, 1536)?.asImageBitmap()
}
