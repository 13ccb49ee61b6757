package com.evlenia.niannian.app

/** 晨会快报的四个任务计数：逾期、今日、未来、今日已完成。 */
data class UiBriefing(
    val overdue: Int,
    val today: Int,
    val upcoming: Int,
    val doneToday: Int,
)
