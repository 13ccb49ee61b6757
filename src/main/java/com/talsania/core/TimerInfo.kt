/*
 * Mutable record linking a reminder id to a duration, start time and fire time.
 */
package com.talsania.core

data class TimerInfo(
    var reminderId: Long, 
    var durationMs: Long, 
    var startedAt: Long, 
    var fireAt: Long
) {
    companion object
}
