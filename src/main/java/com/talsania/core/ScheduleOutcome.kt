package com.talsania.core

/**
 * The host's answer to a [Scheduler.schedule] call (UniFFI Enum
 * `ScheduleOutcome`).
 */
enum class ScheduleOutcome {
    /**
     * Entry order fixes each ordinal, so reordering changes any ordinal-based encoding.
     */
    EXACT,
    INEXACT,
    PERMISSION_REQUIRED,
    FAILED;

    companion object
}
