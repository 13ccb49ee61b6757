/*
 * Turns a captured photo file into a chat attachment, then reports the result to UI callbacks on
 * the main thread.
 */
package com.evlenia.niannian.app

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 导入照片后切回主线程再回调 UI。
internal suspend fun addCameraAttachment(
    context: Context,
    file: File,
    onAddAttachments: (List<UiAttachment>) -> Unit,
    ok: Boolean,
    onCameraFailed: () -> Unit
) {
    // The import runs on the caller's dispatcher; only the callbacks below are moved to the main
    // thread.
    val attachment = importCameraAttachment(context, file)
    withContext(Dispatchers.Main) {
        when {
            attachment != null -> onAddAttachments(listOf(attachment))
            // The capture succeeded but produced no attachment, so the failure is reported.
            ok -> onCameraFailed()
            else -> Unit // 拍照未成功（ok 为 false）时不提示
        }
    }
}
