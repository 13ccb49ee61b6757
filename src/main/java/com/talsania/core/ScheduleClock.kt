package com.talsania.core

/** Clock to schedule against (UniFFI Enum `ScheduleClock`). */
enum class ScheduleClock {
    /**
     * Selects the time base that ScheduleRequest.fireAt is measured on.
     */
    WALL_CLOCK,
    ELAPSED_REALTIME;

    companion object
}
