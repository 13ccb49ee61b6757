/*
 * Turns a per-item key lambda into an index lookup by applying it to the item at that index.
 */
package com.evlenia.niannian.app

class SessionDrawerItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
