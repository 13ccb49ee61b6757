/*
 * Immutable task record whose isDodged flag is derived from deferredCount and status.
 */
package com.evlenia.niannian.app

data class UiTask(
    val id: String,
    val title: String,
    val note: String?,
    val dueAt: Long?,
    val allDay: Boolean,
    val priority: String,
    val status: String,
    val hasRecurrence: Boolean,
    val leadMin: Int,       // 提前提醒分钟
    val listId: String?,
    /** 被推迟的累计次数。≥ DODGE_THRESHOLD 判定为「在躲这件事」。 */
    val deferredCount: Int = 0,
) {
    companion object { const val DODGE_THRESHOLD = 3 }

    /**
     * Recomputed on each read: deferredCount 3 gives true unless status is "done" or "cancelled",
     * while 2 always gives false.
     */
    val isDodged: Boolean
        get() = deferredCount >= DODGE_THRESHOLD && status != "done" && status != "cancelled"
}
