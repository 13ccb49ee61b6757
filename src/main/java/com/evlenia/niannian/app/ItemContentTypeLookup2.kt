/*
 * Maps a list index to the content type of the item there, and throws when items is null.
 */
package com.evlenia.niannian.app

private class ItemContentTypeLookup2(private val contentType: (Any?) -> Any?, private val items: List<Any?>?) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items!![index])
}
