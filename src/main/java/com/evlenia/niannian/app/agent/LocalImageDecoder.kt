/*
 * Decodes the file at path through decodeImageFile, with 512 as its second argument, and returns
 * null when that call yields null.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.evlenia.niannian.app.decodeImageFile

internal class LocalImageDecoder(
    private val path: String,
) {
    suspend fun decode(): ImageBitmap? = decodeImageFile(path, 512)?.asImageBitmap()
}
