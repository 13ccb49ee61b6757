/*
 * Gives every in-range list index the same null content type.
 */
package com.evlenia.niannian.app

class ChatItemContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
