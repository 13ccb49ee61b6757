/*
 * Suspending loader that decodes the attachment's image file, passing 512 to decodeImageFile, into
 * a Compose ImageBitmap. It yields null when decoding returns null.
 */
package com.evlenia.niannian.app

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CoroutineScope

internal class BubbleImageDecoder(private val att: UiAttachment) : suspend (CoroutineScope) -> ImageBitmap? {
    override suspend fun invoke(scope: CoroutineScope): ImageBitmap? =
        decodeImageFile(att.path, 512)?.asImageBitmap()
}
