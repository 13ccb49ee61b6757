/*
 * Turns a per-item key function into a lookup by list position; the index must lie within items.
 */
package com.evlenia.niannian.app

/**
 * 按下标取出条目，再返回该条目的 key。
 */
class ItemKeyAt(
    private val key: (UiModel) -> Any,
    private val items: List<UiModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
