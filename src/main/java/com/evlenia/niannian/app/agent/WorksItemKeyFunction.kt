/*
 * Applies the key extension to items[index]; an index outside the list throws.
 */
package com.evlenia.niannian.app.agent

/** 按下标取作品条目的 key。 */
internal class WorksItemKeyFunction(
    private val key: Any.() -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = items[index].key()
}
