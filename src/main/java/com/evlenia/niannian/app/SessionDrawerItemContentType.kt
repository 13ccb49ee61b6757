/*
 * Turns a per-item content type lambda into an index lookup over a fixed item list, so an index
 * outside the list throws.
 */
package com.evlenia.niannian.app

class SessionDrawerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
