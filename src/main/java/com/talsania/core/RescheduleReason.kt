package com.talsania.core

/** Why a reschedule was suggested (UniFFI Enum `RescheduleReason`). */
enum class RescheduleReason {
    /**
     * Entry order fixes each ordinal, so reordering changes any ordinal-based encoding.
     */
    OVERDUE,
    TODAY_OVERLOADED;

    companion object
}
