/*
 * Decodes an image card into a Bitmap, trying the file at card.path first, then card.base64 if the
 * path is null or fails to decode; any exception yields null.
 */
package com.evlenia.niannian.app.agent

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

internal class ImageGenBitmapLoader(private val card: AgentCard.Image) {
    fun load(): Bitmap? = runCatching {
        card.path?.let { BitmapFactory.decodeFile(it) }
            ?: Base64.decode(card.base64, Base64.DEFAULT)
                .let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }.getOrNull()
}
