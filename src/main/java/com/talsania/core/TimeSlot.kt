/*
 * Mutable pair of start and end times, each held as a Long.
 */
package com.talsania.core

data class TimeSlot(
    var startMs: Long, 
    var endMs: Long
) {
    companion object
}
