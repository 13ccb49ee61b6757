package com.evlenia.niannian.app

/**
 * Index-to-key lookup into items; fails when items is null or the index is outside it.
 */
private class ItemKeyLookup3(private val key: (Any?) -> Any?, private val items: List<Any?>?) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items!![index])
}
