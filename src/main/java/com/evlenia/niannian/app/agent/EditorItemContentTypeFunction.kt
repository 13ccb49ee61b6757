/*
 * Maps an index to the content type of items[index] through the given extension function; an index
 * outside items throws.
 */
package com.evlenia.niannian.app.agent

internal class EditorItemContentTypeFunction(
    private val contentType: Any?.() -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = items[index].contentType()
}
