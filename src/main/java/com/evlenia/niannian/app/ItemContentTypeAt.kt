/*
 * Turns a per-item content-type function into a lookup by list position over a fixed item list.
 */
package com.evlenia.niannian.app

/**
 * 按下标取出条目，再返回该条目的 contentType。
 */
class ItemContentTypeAt(
    private val contentType: (UiModel) -> Any?,
    private val items: List<UiModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
