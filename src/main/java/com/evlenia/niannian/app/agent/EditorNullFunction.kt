/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.evlenia.niannian.app.agent

internal object EditorNullFunction : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
