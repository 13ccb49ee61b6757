package com.talsania.core

/** How the alarm should be scheduled (UniFFI Enum `ScheduleExactness`). */
enum class ScheduleExactness {
    /**
     * The requested precision; the host reports what it armed as a ScheduleOutcome.
     */
    PREFERRED,
    REQUIRED;

    companion object
}
