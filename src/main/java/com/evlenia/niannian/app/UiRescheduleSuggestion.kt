package com.evlenia.niannian.app

/** 改期建议 — 一条任务的建议新截止时间。 */
data class UiRescheduleSuggestion(
    val taskId: String,
    val title: String,
    val suggestedDue: Long,
)
