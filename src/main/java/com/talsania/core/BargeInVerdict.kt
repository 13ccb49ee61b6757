package com.talsania.core

/** Result of a barge-in check: whether to interrupt, and the hit count. */
data class BargeInVerdict private constructor(
    var interrupt: Boolean,
    var hits: UInt,
) {
    /**
     * Constructor is private, so only members and the companion can build instances.
     */
    companion object
}
