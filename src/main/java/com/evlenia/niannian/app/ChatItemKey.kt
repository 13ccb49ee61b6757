/*
 * Turns an index into a key by passing it and its item to key.
 */
package com.evlenia.niannian.app

class ChatItemKey<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
