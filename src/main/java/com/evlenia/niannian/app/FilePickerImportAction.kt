/*
 * Imports each picked file URI in order, collecting the attachments that load and reporting every
 * rejection on the main dispatcher as soon as it happens. Once all URIs have been tried, a single
 * main-dispatcher block adds the whole batch and then reports whether anything was imported.
 */
package com.evlenia.niannian.app

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Imports picked files and runs the UI callbacks on the main dispatcher. */
internal class FilePickerImportAction(
    private val uris: List<Uri>,
    private val context: Context,
    private val onAttachmentRejected: (TextAttachmentRejectReason) -> Unit,
    private val onAddAttachments: (List<UiAttachment>) -> Unit,
    private val onFilesPicked: (Boolean) -> Unit,
) {
    suspend fun run() {
        val importedAttachments = mutableListOf<UiAttachment>()
        uris.forEach { uri ->
            when (val result = importPickedAttachment(context, uri)) {
                is TextAttachmentResult.Ok -> importedAttachments += result.attachment
                is TextAttachmentResult.Err -> withContext(Dispatchers.Main) {
                    onAttachmentRejected(result.reason)
                }
            }
        }
        withContext(Dispatchers.Main) {
            if (importedAttachments.isNotEmpty()) {
                onAddAttachments(importedAttachments)
            }
            // Gets false for an empty URI list or when every file was rejected, and it is called
            // after any rejections have already been shown.
            onFilesPicked(importedAttachments.isNotEmpty())
        }
    }
}
