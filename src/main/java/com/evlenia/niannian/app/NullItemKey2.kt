/*
 * Key function that returns null for every item it is given.
 */
package com.evlenia.niannian.app

private object NullItemKey2 : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
