/*
 * Builds a list item's key from its index and the item at that index.
 */
package com.evlenia.niannian.app.agent

internal class CardStreamItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(i, items[i])
}
