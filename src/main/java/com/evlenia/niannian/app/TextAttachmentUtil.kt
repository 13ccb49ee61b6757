/*
 * Turns a picked content Uri into either a locally stored attachment or a rejection reason.
 * importPickedAttachment sends images to importImageAttachment and everything else to
 * importTextAttachment. That function accepts only listed extensions, reads the whole stream,
 * applies a size cap for the file type, checks text for NUL bytes, and then copies the bytes under
 * filesDir/attachments. The extension sets are shared by the router and kbAccepts, and
 * decodeTextFilePreview reads a stored text copy back.
 */
package com.evlenia.niannian.app

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.talsania.core.AttachmentKind
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

private const val ATTACHMENT_DIR = "attachments"

/** 单个文本文档 5 MB 上限。 */
private const val MAX_TEXT_BYTES = 5_000_000L
fun importPickedAttachment(context: Context, uri: Uri): TextAttachmentResult {
    val displayName = attachmentDisplayName(context, uri)
    val ext = displayName.substringAfterLast('.', "").lowercase()
    val mime = runCatching { context.contentResolver.getType(uri) }.getOrNull().orEmpty()
    // A listed extension takes priority over the MIME type: "scan.pdf" typed image/jpeg stays a
    // document, while "blob" with image/png counts as an image.
    val isImage = ext in SUPPORTED_IMAGE_EXT || (ext !in SUPPORTED_DOC_EXT && mime.startsWith("image/"))
    if (!isImage) return importTextAttachment(context, uri)
    val image = importImageAttachment(context, uri)
        ?: return TextAttachmentResult.Err(TextAttachmentRejectReason.READ_FAILED)
    return TextAttachmentResult.Ok(image)
}

/**
 * 从 [Uri]读入（聊天带入）。文本按 5 MB 拦、pdf/docx/xlsx/pptx 按 [MAX_DOC_BYTES] 拦；
 * 成功后把原文件副本写入 `filesDir/attachments/doc-<时间戳>-<序号>.<ext>` 返回 `UiAttachment`。
 * 失败返原因。
 */
fun importTextAttachment(context: Context, uri: Uri): TextAttachmentResult {
    val displayName = attachmentDisplayName(context, uri)
    val ext = displayName.substringAfterLast('.', "").lowercase()
    val isText = ext in TEXT_EXT
    val isBinaryDoc = ext in BINARY_DOC_EXT
    // A file without an extension is rejected here as NOT_TEXT, because "" is in neither set.
    if (!isText && !isBinaryDoc) {
        return TextAttachmentResult.Err(TextAttachmentRejectReason.NOT_TEXT)
    }

    // The full stream is read into memory before the size check, and a null stream or any
    // exception yields READ_FAILED.
    val bytes = runCatching {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }.getOrNull() ?: return TextAttachmentResult.Err(TextAttachmentRejectReason.READ_FAILED)
    // Example: a 6,000,000-byte .md exceeds the 5,000,000 text cap and is TOO_LARGE, while a .pdf
    // of the same size passes the 20,000,000 cap.
    val limit = if (isText) MAX_TEXT_BYTES else MAX_DOC_BYTES
    if (bytes.size.toLong() > limit) {
        return TextAttachmentResult.Err(TextAttachmentRejectReason.TOO_LARGE)
    }

    // Only text types are checked, since pdf and Office files normally contain zero bytes.
    if (isText) {
        // 粗筛：前 8 KB 含 NUL 字节视为二进制。
        if (bytes.take(8 * 1024).any { it.toInt() == 0 }) {
            return TextAttachmentResult.Err(TextAttachmentRejectReason.NOT_TEXT)
        }
    }

    // The result of mkdirs is ignored; if the folder is missing, writeBytes throws and the error
    // is reported as READ_FAILED.
    val dir = File(context.filesDir, ATTACHMENT_DIR).apply { mkdirs() }
    val cleanExt = if (ext.isEmpty()) "txt" else ext
    // The counter keeps imports in the same millisecond apart, e.g. doc-<millis>-1.md and
    // doc-<millis>-2.md.
    val stored = File(dir, "doc-${System.currentTimeMillis()}-${seq.incrementAndGet()}.$cleanExt")
    return runCatching {
        stored.writeBytes(bytes)
        UiAttachment(
            kind = AttachmentKind.DOCUMENT,
            path = stored.absolutePath,
            name = displayName,
            sizeBytes = bytes.size.toLong(),
        )
    }.map { TextAttachmentResult.Ok(it) }
        .getOrElse { TextAttachmentResult.Err(TextAttachmentRejectReason.READ_FAILED) }
}

/** 附件文件名序号，与时间戳组合保证进程内唯一。 */
private val seq = AtomicLong(0)

const val MAX_DOC_BYTES: Long = 20_000_000L

private val TEXT_EXT = setOf("txt", "md", "markdown", "log", "json", "csv")

private val BINARY_DOC_EXT = setOf("pdf", "docx", "xlsx", "pptx")

val SUPPORTED_DOC_EXT: Set<String> = TEXT_EXT + BINARY_DOC_EXT

val SUPPORTED_IMAGE_EXT = setOf("jpg", "jpeg", "png", "webp", "heic", "gif", "bmp")

private const val BOM = "\uFEFF"

/**
 * An image MIME type alone is enough, so a "scan" typed image/png is accepted.
 */
fun kbAccepts(displayName: String, mime: String): Boolean {
    val ext = displayName.substringAfterLast('.', "").lowercase()
    return ext in SUPPORTED_DOC_EXT || ext in SUPPORTED_IMAGE_EXT || mime.startsWith("image/")
}

/**
 * Strict UTF-8 decoding throws on malformed bytes, which triggers a GB18030 fallback; a leading
 * BOM is then stripped, and an unreadable file returns null.
 */
fun decodeTextFilePreview(path: String): String? = runCatching {
    val bytes = File(path).readBytes()
    val decoder = charset("UTF-8").newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT)
    runCatching { decoder.decode(ByteBuffer.wrap(bytes)).toString() }
        .getOrElse { String(bytes, charset("GB18030")) }
        .removePrefix(BOM)
}.getOrNull()

/** [Uri] 的可读显示名（取不到就退 [Uri.getLastPathSegment]）。 */
fun attachmentDisplayName(context: Context, uri: Uri): String {
    // A null cursor, a missing column or an empty cursor falls through to the Uri path, and a null
    // name cell gives "file".
    context.contentResolver.query(uri, null, null, null, null)?.use { c ->
        val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (idx >= 0 && c.moveToFirst()) return c.getString(idx) ?: "file"
    }
    return uri.lastPathSegment?.substringAfterLast('/') ?: "file"
}
