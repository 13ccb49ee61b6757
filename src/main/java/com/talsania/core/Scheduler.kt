package com.talsania.core

/**
 * Host-side alarm scheduler: [schedule] arms one reminder and reports a
 * [ScheduleOutcome]; [cancel] disarms it.
 */
interface Scheduler {
    fun schedule(request: ScheduleRequest): ScheduleOutcome
    /**
     * Takes only the id, which must match the ScheduleRequest.reminderId that was scheduled.
     */
    fun cancel(reminderId: Long)

    companion object
}
