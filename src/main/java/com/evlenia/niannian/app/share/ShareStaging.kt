package com.evlenia.niannian.app.share

import android.content.Context
import com.evlenia.niannian.app.stageKbImage
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicLong

private const val STAGING_DIR = "kb_import"
/**
 * Shared by both staging functions, so two files staged in the same millisecond still get distinct
 * names.
 */
private val seq = AtomicLong(0)

/**
 * 把一个共享过来的文件物化成一份本地文件，供导入使用。
 *
 * - **图片** → 交给 [stageKbImage]，产物按 `image/jpeg` 记。
 * - **其余** → 二进制拷贝到 cache `kb_import/`，入库用原文件名。
 *
 * `size` 是提供方声明的大小；拷贝后再按真实写入字节校验。超过上限抛 [TooLargeException]，
 * 其余失败返回 null。
 */
@Throws(TooLargeException::class)
fun stageForImport(context: Context, item: SharedItem): StagedFile? {
    // Declared sizes above 20,000,000 bytes fail early. A size of 0 (unknown) passes on to the
    // check after copying.
    if (item.size > 20_000_000L) throw TooLargeException(item.displayName)
    // A file Uri into this app's own data is not read, so a share never exports a private file.
    if (item.uri.scheme.equals("file", ignoreCase = true) &&
        File(item.uri.path.orEmpty()).canonicalFile.startsWith(File(context.applicationInfo.dataDir).canonicalFile)
    ) return null
    return if (item.mime.startsWith("image/")) {
        stageKbImage(context, item.uri)?.let { (f, name) -> StagedFile(f, name, "image/jpeg") }
    } else {
        val dir = File(context.cacheDir, STAGING_DIR).apply { mkdirs() }
        val dest = File(dir, "share-${System.currentTimeMillis()}-${seq.incrementAndGet()}")
        val n = runCatching {
            context.contentResolver.openInputStream(item.uri)?.use { inp ->
                FileOutputStream(dest).use { out -> inp.copyTo(out) }
            }
        }.getOrNull()
        // n is null when the stream could not be opened or the copy threw, so any partial file is
        // removed.
        if (n == null) {
            dest.delete()
            null
        } else if (dest.length() > 20_000_000L) {
            // 按真实写入字节再校验一次：声明的大小可能缺失或偏小。
            dest.delete()
            throw TooLargeException(item.displayName)
        } else StagedFile(dest, item.displayName, item.mime)
    }
}

/**
 * 把纯文字分享落成一份 `.md` staged 文件，写入 cache `kb_import/`。失败返回 null。
 */
fun stageSharedText(context: Context, text: SharedText): StagedFile? = runCatching {
    val dir = File(context.cacheDir, STAGING_DIR).apply { mkdirs() }
    val dest = File(dir, "share-text-${System.currentTimeMillis()}-${seq.incrementAndGet()}.md")
    dest.writeText(text.content)
    StagedFile(dest, text.fileName, "text/markdown")
}.getOrNull()
