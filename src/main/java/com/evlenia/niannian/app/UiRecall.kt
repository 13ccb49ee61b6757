package com.evlenia.niannian.app

/** A recalled memory together with the task it belongs to. */
data class UiRecall(
    val memoryId: Long,
    val memoryText: String,
    val memoryKind: String,
    val taskId: String,
    val taskTitle: String,
)
