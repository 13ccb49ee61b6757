package com.evlenia.niannian.app.agent

/**
 * The item is still read, so an index outside items throws.
 */
internal class CardStreamItemContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    // No content type is assigned to stream items.
    override fun invoke(i: Int): Any? = items[i].let { null }
}
