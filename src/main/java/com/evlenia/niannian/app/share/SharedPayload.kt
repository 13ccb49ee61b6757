package com.evlenia.niannian.app.share

/**
 * 一次分享解析出的内容：可导入的文件、不支持的文件名、超出上限未收的个数，或一段文字。
 */
data class SharedPayload(
    val items: List<SharedItem> = emptyList(),
    val unsupported: List<String> = emptyList(),
    val dropped: Int = 0,
    val text: SharedText? = null,
) {
    /** 既无可导入的文件也无文字；只剩不支持的文件时同样为空。 */
    val isEmpty: Boolean get() = items.isEmpty() && text == null

    /** 提供方声明的大小之和；未知大小按 0 计。 */
    val totalBytes: Long get() = items.sumOf { it.size }
}
