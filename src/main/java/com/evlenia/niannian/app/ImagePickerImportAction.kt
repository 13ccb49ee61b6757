/*
 * Imports each picked image URI, keeping the attachments that load and noting whether any import
 * returned null. Failures are not reported one by one. After the loop, a single main-dispatcher
 * block adds the successes and sends one READ_FAILED rejection if at least one image failed.
 */
package com.evlenia.niannian.app

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Imports picked images and runs the UI callbacks on the main dispatcher. */
internal class ImagePickerImportAction(
    private val uris: List<Uri>,
    private val context: Context,
    private val onAddAttachments: (List<UiAttachment>) -> Unit,
    private val onAttachmentRejected: (TextAttachmentRejectReason) -> Unit,
) {
    suspend fun run() {
        val importedAttachments = mutableListOf<UiAttachment>()
        // A flag rather than a count, so three failed images still produce only one rejection.
        var hasFailure = false
        uris.forEach { uri ->
            val attachment = importImageAttachment(context, uri)
            if (attachment == null) {
                hasFailure = true
            } else {
                importedAttachments += attachment
            }
        }
        withContext(Dispatchers.Main) {
            if (importedAttachments.isNotEmpty()) {
                onAddAttachments(importedAttachments)
            }
            if (hasFailure) {
                onAttachmentRejected(TextAttachmentRejectReason.READ_FAILED)
            }
        }
    }
}
