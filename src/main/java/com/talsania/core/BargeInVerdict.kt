package com.talsania.core

/** Result of a barge-in check: whether to interrupt, and the hit count. */
data class BargeInVerdict internal constructor(
    var interrupt: Boolean,
    var hits: UInt,
) {
    /**
     * Constructor is internal: only the bindings (the converter) build instances.
     */
    companion object
}
