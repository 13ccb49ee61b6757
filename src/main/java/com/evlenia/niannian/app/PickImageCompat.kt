/*
 * A single-image picker contract that keeps the library's intent unless that intent falls back to
 * opening a document.
 */
package com.evlenia.niannian.app

import android.content.Context
import android.content.Intent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/**
 * 照片选择器退回系统文档选择器时，改用图库选择 Intent（若可用）。
 */
class PickImageCompat : ActivityResultContracts.PickVisualMedia() {

    override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent {
        val built = super.createIntent(context, input)
        if (built.action == Intent.ACTION_OPEN_DOCUMENT) {
            // When galleryPickIntent, asked for one item, returns an intent, it replaces the
            // fallback; null keeps the document picker.
            galleryPickIntent(context, 1)?.let { return it }
        }
        return built
    }
}
