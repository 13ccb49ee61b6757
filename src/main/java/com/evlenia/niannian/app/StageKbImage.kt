/*
 * Copies a shared image into the app cache as a JPEG for knowledge-base import. The image is
 * decoded to a bitmap, compressed at quality 90 into a uniquely named file, and paired with a name
 * taken from the source's display name. A failed read, decode or compress returns null, and so
 * does any exception thrown inside runCatching.
 */
package com.evlenia.niannian.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicLong

private const val KB_IMAGE_DIR = "kb_import"

/** 与时间戳组合，同一毫秒内暂存的两张图也不重名。 */
private val kbImageSeq = AtomicLong(0)

/**
 * 把分享来的图片解码后转存为 JPEG，写入 cache `kb_import/`，供知识库导入。
 * 返回（暂存文件，入库文件名）；入库名取原显示名、扩展名换成 `.jpg`。读不出或解码失败返回 null。
 */
fun stageKbImage(context: Context, uri: Uri): Pair<File, String>? = runCatching {
    val resolver = context.contentResolver
    // decodeStream yields null for data it cannot decode. Because runCatching is inline, this
    // return leaves stageKbImage itself.
    val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
    val dir = File(context.cacheDir, KB_IMAGE_DIR).apply { mkdirs() }
    val dest = File(dir, "image-${System.currentTimeMillis()}-${kbImageSeq.incrementAndGet()}.jpg")
    val written = try {
        FileOutputStream(dest).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) }
    } finally {
        // Recycling in finally frees the bitmap whether compress returns or throws.
        bitmap.recycle()
    }
    if (!written) {
        dest.delete()
        return null
    }
    // The provider's display name wins; the last path segment is only a fallback.
    val shown = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
        if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
    } ?: uri.lastPathSegment?.substringAfterLast('/')
    // photo.png becomes photo.jpg, and a name with no dot is kept whole. A name like .png leaves
    // an empty base, so image.jpg is used.
    val base = shown?.substringBeforeLast('.')?.takeIf { it.isNotBlank() } ?: "image"
    dest to "$base.jpg"
}.getOrNull()
