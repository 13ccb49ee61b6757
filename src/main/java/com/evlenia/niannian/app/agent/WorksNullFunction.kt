package com.evlenia.niannian.app.agent

/** items 默认的 contentType：恒为 null。 */
internal object WorksNullFunction : Function1<Any?, Nothing?> {
    /**
     * The argument is ignored, so the result never depends on the item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
