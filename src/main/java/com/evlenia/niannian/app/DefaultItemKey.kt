/*
 * A single shared key function that can be passed wherever an (Any) -> Any? key lambda is
 * expected.
 */
package com.evlenia.niannian.app

/**
 * 对任意条目都返回 null。
 */
object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
