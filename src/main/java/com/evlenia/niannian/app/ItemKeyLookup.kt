/*
 * Maps a list index to the key of the item there, and throws when items is null.
 */
package com.evlenia.niannian.app

private class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>?) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items!![index])
}
