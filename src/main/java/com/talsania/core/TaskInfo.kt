/*
 * Mutable value record for one task; note, startAt, dueAt and listId may be null, and
 * deferredCount is unsigned, so never negative.
 */
package com.talsania.core

data class TaskInfo(
    var id: String, 
    var title: String, 
    var note: String?, 
    var startAt: Long?, 
    var dueAt: Long?, 
    var allDay: Boolean, 
    var priority: String, 
    var status: String, 
    var source: String, 
    var listId: String?, 
    var hasRecurrence: Boolean, 
    var tz: String, 
    var leadMin: Int, 
    var deferredCount: UInt
) {
    companion object
}
