package com.evlenia.niannian.app

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/**
 * Open / Share 资料库附件。两边都走 FileProvider content:// 授权，第三方 app
 * 跨进程读不了裸 file://，故统一换成 content://。
 */

/** file:// → FileProvider content://；content:// → 校验仍可读。 */
private fun exportableUri(context: Context, raw: String): Uri? {
    val path = raw.removePrefix("file://")
    // removePrefix returns the same string when the prefix is absent, so equality means the value
    // is probed as an existing URI.
    if (path == raw) {
        val uri = Uri.parse(raw)
        return if (probeAlive(context, uri)) uri else null
    }
    val file = File(path)
    if (!file.exists()) return null
    // getUriForFile throws for files outside the provider's configured paths, and runCatching
    // turns that into null.
    return runCatching {
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }.getOrNull()
}

/** 用系统默认应用打开该附件；无可处理 app / 文件丢失时返回 false 由调用方提示。 */
fun openKbFile(context: Context, file: UiKbFile): Boolean {
    val uri = exportableUri(context, file.uri) ?: return false
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, kbFileMime(file))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    return runCatching { context.startActivity(intent); true }.getOrDefault(false)
}

/** 弹系统 app picker 分享该附件；一次性授权随目标 app。 */
fun shareKbFile(context: Context, file: UiKbFile): Boolean {
    val uri = exportableUri(context, file.uri) ?: return false
    val send = Intent(Intent.ACTION_SEND).apply {
        type = kbFileMime(file)
        putExtra(Intent.EXTRA_STREAM, uri)
        // ClipData 让接收方拿到 content:// 时同样带上读授权
        clipData = ClipData.newRawUri(file.displayName, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val chooser = Intent.createChooser(send, file.displayName).apply {
        // The chooser carries the grant flag too, so the read permission reaches whichever app is
        // picked.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    return runCatching { context.startActivity(chooser); true }.getOrDefault(false)
}

/** 用 query 探测该 content:// 是否仍可读。 */
private fun probeAlive(context: Context, uri: Uri): Boolean {
    return runCatching {
        // A null cursor or a cursor with no rows both mean unreadable.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { it.moveToFirst() } ?: false
    }.getOrDefault(false)
}

private fun kbFileMime(file: UiKbFile): String {
    if (file.mime.isNotBlank() && file.mime != "application/octet-stream") return file.mime
    val ext = file.displayName.substringAfterLast('.', "").lowercase()
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
}
