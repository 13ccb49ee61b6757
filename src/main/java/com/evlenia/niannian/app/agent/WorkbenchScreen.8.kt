package com.evlenia.niannian.app.agent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.compose.runtime.Composable
import androidx.core.content.FileProvider
import com.evlenia.niannian.app.attachmentDisplayName
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A stable on-disk location for a retrieved image, exposable to other apps via the FileProvider
 *  (cacheDir/workbench-share). An existing file of the same name is not re-written. Returns the
 *  absolute path, or null if the write failed. */
private fun persistImageToCache(context: Context, name: String, base64: String): String? = runCatching {
    val dir = File(context.cacheDir, "workbench-share").apply { mkdirs() }
    val out = File(dir, name)
    // A file already present under this name is reused as is, so a later call with the same name
    // but different bytes keeps serving the first content.
    if (!out.exists()) out.writeBytes(Base64.decode(base64, Base64.DEFAULT))
    out.absolutePath
}.getOrNull()

/** One retrieved file inside a link-retrieve card; rendered by [LinkRetrieveRowV2]. */
@Composable
private fun LinkRetrieveRow(
    name: String,
    done: Boolean,
    hint: String,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onCopy: () -> Unit,
    onRetry: () -> Unit,
    onRemove: () -> Unit,
) {
    LinkRetrieveRowV2(name, done, hint, onOpen, onShare, onCopy, onRetry, onRemove)
}

/** Bottom input row with attach fork + send; rendered by [InputRowV2]. */
@Composable
fun InputRow(
    input: String,
    onInput: (String) -> Unit,
    running: Boolean,
    staged: List<HandoffFile>,
    enabled: Boolean,
    attachPanelOpen: Boolean,
    onAttachPanelOpenChange: (Boolean) -> Unit,
    canTakePhoto: Boolean,
    onPickFile: () -> Unit,
    onPickImage: () -> Unit,
    onTakePhoto: () -> Unit,
    onRemoveStaged: (HandoffFile) -> Unit,
    onSend: () -> Unit,
    onInterrupt: () -> Unit,
) {
    InputRowV2(
        input, onInput, running, staged, enabled, attachPanelOpen, onAttachPanelOpenChange, canTakePhoto,
        onPickFile, onPickImage, onTakePhoto, onRemoveStaged, onSend, onInterrupt,
    )
}

/** Copy a picked content [uri] into cacheDir/workbench-out as a staged [HandoffFile]. A file over
 *  20 MiB is rejected with TooLarge; any other failure yields Failed and removes the partial copy. */
private fun importWorkbenchFile(context: Context, uri: Uri): WorkbenchImport {
    val display = attachmentDisplayName(context, uri)
    val outDir = File(context.cacheDir, "workbench-out").apply { mkdirs() }
    // toUInt keeps the name free of a minus sign. Two imports of the same display name in the same
    // millisecond would produce the same name and overwrite each other.
    val out = File(outDir, "wb-${System.currentTimeMillis()}-${display.hashCode().toUInt()}")
    try {
        val input = context.contentResolver.openInputStream(uri) ?: return WorkbenchImport.Failed
        input.use { src ->
            out.outputStream().use { dst ->
                val buf = ByteArray(64 * 1024)
                var total = 0L
                while (true) {
                    val n = src.read(buf)
                    if (n < 0) break
                    total += n
                    // The limit is checked before the write, so at most 20,971,520 bytes ever
                    // reach disk. Returning from inside use still closes both streams.
                    if (total > 20L * 1024 * 1024) {
                        out.delete()
                        return WorkbenchImport.TooLarge
                    }
                    dst.write(buf, 0, n)
                }
            }
        }
        // This is read after both streams close, so the length covers every byte copied.
        return WorkbenchImport.Ok(HandoffFile(out.absolutePath, display, out.length()))
    } catch (_: Exception) {
        out.delete()
        return WorkbenchImport.Failed
    }
}

/** Move a camera-capture temp file into the same cacheDir/workbench-out space that SAF picks use,
 *  so the staged [HandoffFile.path] has the same shape on every ingress. An empty capture fails,
 *  a capture over 20 MiB is rejected before staging with TooLarge, and on copy failure both the
 *  temp and any partial out file are deleted. */
private fun stageWorkbenchCamera(context: Context, src: File): WorkbenchImport {
    // File.length() is also 0 for a missing capture, so a temp file that was never written fails
    // here.
    if (src.length() <= 0L) {
        src.delete()
        return WorkbenchImport.Failed
    }
    if (src.length() > 20L * 1024 * 1024) {
        // Reject oversize before staging; delete the temp capture so nothing lingers.
        src.delete()
        return WorkbenchImport.TooLarge
    }
    // Locale.US keeps the stamp in ASCII digits whatever the device locale is.
    val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
    val display = context.getString(com.evlenia.niannian.app.R.string.attachment_photo_name_fmt, stamp)
    val outDir = File(context.cacheDir, "workbench-out").apply { mkdirs() }
    val out = File(outDir, "wb-${System.currentTimeMillis()}-${display.hashCode().toUInt()}")
    return try {
        // renameTo returns false instead of throwing, for example across filesystems. The copy
        // fallback covers that case.
        if (!src.renameTo(out)) {
            // cacheDir-local rename should succeed; fall back to a byte copy if it doesn't.
            src.copyTo(out, overwrite = true)
            src.delete()
        }
        WorkbenchImport.Ok(HandoffFile(out.absolutePath, display, out.length()))
    } catch (_: Exception) {
        src.delete()
        out.delete()
        WorkbenchImport.Failed
    }
}

/** Best MIME type for a received file so ACTION_SEND carries a sensible type (xlsx → spreadsheet,
 *  etc.). Falls back to application/octet-stream. */
fun guessMime(path: String): String =
    MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(path.substringAfterLast('.', "").lowercase())
        ?: "application/octet-stream"

/** Hand a received box file to the system to use 本地打开 / 分享. Copies it into the
 *  FileProvider-exposed cacheDir (unless it is already there) and returns its content URI, or
 *  null if it couldn't be exposed. */
private fun handoutUri(context: Context, localPath: String): Uri? = runCatching {
    val src = File(localPath)
    val outDir = File(context.cacheDir, "workbench-share").apply { mkdirs() }
    // The check compares File paths, not canonical paths. A file outside the share dir is copied
    // over any same-named file already there.
    val dst = if (src.parentFile == outDir) src else File(outDir, src.name).also { src.copyTo(it, overwrite = true) }
    // The authority must match the FileProvider declared for this package. A path outside its
    // configured roots throws, which yields null here.
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", dst)
}.getOrNull()

/** 分享 — open the system share sheet with the received file attached. */
private fun shareRetrieved(context: Context, localPath: String) {
    val uri = handoutUri(context, localPath) ?: return
    runCatching {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = guessMime(localPath)
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant the receiving app cannot read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // runCatching absorbs the failure when no activity can be started, so sharing silently
        // does nothing.
        context.startActivity(Intent.createChooser(intent, null))
    }
}

/** 本地打开 — hand the file to a system app that can open it. Returns false if the file couldn't
 *  be exposed or no activity could be started. */
private fun openRetrieved(context: Context, localPath: String): Boolean {
    val uri = handoutUri(context, localPath) ?: return false
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, guessMime(localPath))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    return runCatching { context.startActivity(intent); true }.getOrDefault(false)
}

/** Whether [card] is a process step: reasoning, command and other cards, and Agent cards flagged
 *  as commentary. */
internal fun isProcessCard(card: AgentCard): Boolean = when (card) {
    is AgentCard.Agent -> card.commentary
    is AgentCard.Reasoning, is AgentCard.Command, is AgentCard.Other -> true
    else -> false
}
