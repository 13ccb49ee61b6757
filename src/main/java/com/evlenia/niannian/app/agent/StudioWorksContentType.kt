/*
 * Adapts an item-based content-type function to the index-based callback a lazy grid takes.
 */
package com.evlenia.niannian.app.agent

// 按下标取出 item，再求其 contentType。
class StudioWorksContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
