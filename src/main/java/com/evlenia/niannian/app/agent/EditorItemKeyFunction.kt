/*
 * Maps an index to the key of items[index] through the given extension function.
 */
package com.evlenia.niannian.app.agent

internal class EditorItemKeyFunction(
    private val key: Any.() -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = items[index].key()
}
