package com.evlenia.niannian.app

/** 日程事件（只读）。 */
data class UiCalEvent(
    val title: String,
    val startMs: Long,
)
