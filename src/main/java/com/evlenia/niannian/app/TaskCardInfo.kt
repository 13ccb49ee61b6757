/*
 * Holds one task card's data; dueAt may be null, and undone defaults to false.
 */
package com.evlenia.niannian.app

data class TaskCardInfo(
    val taskId: String,
    val title: String,
    val dueAt: Long?,
    val undone: Boolean = false
)
