package com.talsania.core

/**
 * What the host must arm for one reminder (UniFFI Record
 * `ScheduleRequest`). [Scheduler.schedule] answers it with a [ScheduleOutcome].
 */
data class ScheduleRequest(
    var reminderId: Long,
    var taskId: String?,
    /** The fire time, measured on [clock]. */
    var fireAt: Long,
    var clock: ScheduleClock,
    var exactness: ScheduleExactness,
    var purpose: String,
    var title: String,
    var spokenText: String?,
    var originSessionId: String?,
) {
    /**
     * Empty companion object lets extension functions be declared on ScheduleRequest.Companion.
     */
    companion object
}
