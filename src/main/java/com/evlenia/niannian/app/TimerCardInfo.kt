/*
 * Snapshot of one timer card: its duration, optional reminder id and fire time, status and reason.
 */
package com.evlenia.niannian.app

data class TimerCardInfo(
    val reminderId: Long?,
    val durationMs: Long,
    val fireAt: Long?,
    val status: TimerCardStatus,
    val reason: String? = null,
)
