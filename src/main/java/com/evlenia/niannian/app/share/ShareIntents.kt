/*
 * Turns an incoming share or view Intent into a SharedPayload. The Intent action decides where the
 * Uris come from. An ACTION_SEND that has no stream but has non-blank text becomes a titled text
 * payload. In every other case the Uris go to classify, which caps how many are looked at,
 * resolves each one through describe and splits them with kbAccepts. deriveTitle and
 * sanitizeFileName build a title that is safe as a file name and at most 60 characters long.
 */
package com.evlenia.niannian.app.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import com.evlenia.niannian.app.kbAccepts
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only this many Uris are resolved; the rest are counted as overflow and are never read.
 */
const val MAX_SHARE_FILES = 20

/**
 * 解析分享 Intent 的内容（系统分享面板 → 这里），整理成 [SharedPayload]：
 * [kbAccepts] 接受的文件进 accepted，其余只记文件名进 rejected。
 */
fun readSharedPayload(context: Context, intent: Intent): SharedPayload {
    val uris = when (intent.action) {
        // A missing stream gives an empty list, and only that lets the text fallback below run.
        Intent.ACTION_SEND -> listOfNotNull(intent.extraStream())
        Intent.ACTION_SEND_MULTIPLE -> intent.extraStreamList()
        Intent.ACTION_VIEW -> listOfNotNull(intent.data)
        else -> emptyList()
    }
    // 没有文件流但有 EXTRA_TEXT 时，把文字作为知识库文件分享；文件流优先。
    if (uris.isEmpty() && intent.action == Intent.ACTION_SEND) {
        // 文字原样保留，只做 trim 与判空；文件名也按 trim 后的原文求。
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim().orEmpty()
        // Text that is only whitespace trims to empty, so classify gets no Uris and the payload
        // comes back empty.
        if (text.isNotEmpty()) {
            val title = deriveTitle(intent.getStringExtra(Intent.EXTRA_SUBJECT), text)
            return SharedPayload(text = SharedText(title, text))
        }
    }
    return classify(context, uris)
}

// URL 匹配正则 —— `https?://` 起、到空白为止。deriveTitle 兜底用（一行就是一个 URL 时拿 host）。
private val URL_RE = Regex("""https?://\S+""")

/**
 * 为分享的文字派生一个标题：优先 SUBJECT（邮件标题等）；缺省取正文首个
 * 非空且不以 http 开头的行；再不行用首个 URL 的 host 加时间戳兜底。
 */
fun deriveTitle(subject: String?, body: String): String {
    subject?.trim()?.takeIf { it.isNotEmpty() }?.let { return sanitizeFileName(it) }
    body.lineSequence()
        .map { it.trim() }
        .firstOrNull { it.isNotEmpty() && !it.startsWith("http") }
        ?.let { return sanitizeFileName(it) }
    // 兜底：从正文中的首个 URL 抽出 host
    val host = URL_RE.find(body)?.value?.removePrefix("https://")?.removePrefix("http://")
        ?.substringBefore('/').orEmpty()
    // Locale.US keeps the digits ASCII; the result is host + space + the yyyyMMdd-HHmmss stamp, or
    // a fixed label when no URL is found.
    val ts = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
        .format(Date())
    return sanitizeFileName(if (host.isEmpty()) "分享 $ts" else "$host $ts")
}

private fun sanitizeFileName(raw: String): String {
    // Replaces path separators, reserved characters and control characters with spaces, collapses
    // runs of whitespace, then trims and cuts to 60 characters: "a/b: c" becomes "a b  c" and then
    // "a b c".
    val cleaned = Regex("""[/\\:*?"<>|\x00-\x1f]""").replace(raw, " ")
        .replace(Regex("\\s+"), " ").trim().take(60)
    return cleaned.ifBlank { "分享" }
}

/** 把候选 Uri 按上限截取 + 按能否导入分流（复用 [kbAccepts]）。 */
fun classify(context: Context, uris: List<Uri>): SharedPayload {
    // With 25 Uris this gives overflow 5, and only the first 20 are described.
    val overflow = (uris.size - MAX_SHARE_FILES).coerceAtLeast(0)
    val accepted = ArrayList<SharedItem>()
    val rejected = ArrayList<String>()
    for (uri in uris.take(MAX_SHARE_FILES)) {
        // Uris that fail to resolve are dropped without trace; they are counted in neither list
        // nor in overflow.
        val item = describe(context, uri) ?: continue
        if (kbAccepts(item.displayName, item.mime)) accepted.add(item) else rejected.add(item.displayName)
    }
    return SharedPayload(accepted, rejected, overflow)
}

/** 解析一个 Uri 的名字 / MIME / 大小（用于预览 + 分流；不复制内容）。 */
private fun describe(context: Context, uri: Uri): SharedItem? = runCatching {
    val resolver = context.contentResolver
    var name = uri.lastPathSegment?.substringAfterLast('/') ?: ""
    name = name.ifBlank { "file" }
    // Stays 0 when the provider reports no SIZE column, so the declared-size check in
    // stageForImport cannot catch it.
    var size = 0L
    resolver.query(uri, null, null, null, null)?.use { c ->
        if (c.moveToFirst()) {
            val ni = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (ni >= 0 && !c.isNull(ni)) name = c.getString(ni) ?: name
            val si = c.getColumnIndex(OpenableColumns.SIZE)
            if (si >= 0 && !c.isNull(si)) size = c.getLong(si)
        }
    }
    val mime = resolver.getType(uri) ?: intentTypeFallback(name)
    SharedItem(uri, name, mime, size)
}.getOrNull()

private fun intentTypeFallback(name: String): String =
    if (name.substringAfterLast('.', "").lowercase() in
        setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic")
    ) "image/*" else "application/octet-stream"

@Suppress("DEPRECATION")
private fun Intent.extraStream(): Uri? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
    else getParcelableExtra(Intent.EXTRA_STREAM)

@Suppress("DEPRECATION")
private fun Intent.extraStreamList(): List<Uri> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        /**
         * A missing extra yields an empty list rather than null.
         */
        getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java) ?: emptyList()
    else getParcelableArrayListExtra(Intent.EXTRA_STREAM) ?: emptyList()
