/*
 * Mutable draft of a task; note and dueAt are nullable, and priority is a plain String.
 */
package com.talsania.core

public data class TaskDraft(
    public var title: String,
    public var note: String?,
    public var dueAt: Long?,
    public var allDay: Boolean,
    public var priority: String,
    public var leadMin: Int
) {
    public companion object
}
