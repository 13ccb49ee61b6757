package com.talsania.core

/**
 * The platform executor for calendar sync. The core decides which events to upsert / delete;
 * the platform only touches the calendar provider. Registered via
 * [ChatCoreInterface.setCalendar].
 */
public interface CalendarSync {
    
    /**
     * Upsert one event — update the existing mirrored event for [CalEvent.taskId]
     * or insert a new one.
     */
    public fun upsertEvent(`event`: CalEvent)
    
    /** Remove the mirrored event for [taskId]. */
    public fun deleteEvent(`taskId`: kotlin.String)
    
    /**
     * Read back the calendar events between [fromMs] and [toMs].
     */
    public fun pull(`fromMs`: kotlin.Long, `toMs`: kotlin.Long): List<CalEvent>
    
    /**
     * Empty companion object; extensions can be declared on CalendarSync.Companion, and
     * implementers need not supply anything for it.
     */
    public companion object
    
}
