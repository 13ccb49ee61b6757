package com.talsania.core

/**
 * A calendar event the core mirrors a task to.
 */
public data class CalEvent (
    public var taskId: kotlin.String,
    public var title: kotlin.String,
    public var startMs: kotlin.Long,
    public var endMs: kotlin.Long,
    public var allDay: kotlin.Boolean,
    public var note: kotlin.String?
) {
    /**
     * Empty companion object, kept so extension functions can be declared on CalEvent.Companion.
     */
    public companion object
}
