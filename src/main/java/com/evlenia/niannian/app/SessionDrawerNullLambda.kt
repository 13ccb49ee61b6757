/*
 * A single shared function object that ignores its argument and always returns null.
 */
package com.evlenia.niannian.app

object SessionDrawerNullLambda : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
