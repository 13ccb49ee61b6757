/*
 * Closed set of reminder responses: snooze for some minutes, or mark done.
 */
package com.talsania.core

sealed class ReminderAction {
    data class Snooze(val minutes: Long) : ReminderAction() {
        companion object
    }

    object Done : ReminderAction()

    companion object
}
