/*
 * Bundles four mutable unsigned counts that ChatCoreInterface.dailyBriefing returns as one value.
 */
package com.talsania.core

public data class Briefing (
    public var overdue: kotlin.UInt,
    public var `today`: kotlin.UInt,
    public var upcoming: kotlin.UInt,
    public var doneToday: kotlin.UInt
) {
    public companion object
}
