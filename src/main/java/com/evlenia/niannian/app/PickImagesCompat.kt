/*
 * A multi-image picker contract that passes the same maxItems both to the library and to
 * galleryPickIntent.
 */
package com.evlenia.niannian.app

import android.content.Context
import android.content.Intent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class PickImagesCompat(private val maxItems: Int) :
    ActivityResultContracts.PickMultipleVisualMedia(maxItems) {

    override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent {
        val built = super.createIntent(context, input)
        if (built.action == Intent.ACTION_OPEN_DOCUMENT) {
            // Only the ACTION_OPEN_DOCUMENT fallback is swapped, and a null gallery intent leaves
            // the document picker in place.
            galleryPickIntent(context, maxItems)?.let { return it }
        }
        return built
    }
}
