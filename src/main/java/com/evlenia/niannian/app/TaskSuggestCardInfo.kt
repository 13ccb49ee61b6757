package com.evlenia.niannian.app

/** Suggested task card: description, title, optional due time and its status. */
data class TaskSuggestCardInfo(
    val desc: String,
    val title: String,
    val dueAt: Long?,
    val status: TaskSuggestStatus = TaskSuggestStatus.PROPOSED,
)
