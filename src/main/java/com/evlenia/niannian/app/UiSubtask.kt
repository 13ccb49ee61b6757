/*
 * Immutable subtask record holding a numeric id, a title and a done flag.
 */
package com.evlenia.niannian.app

data class UiSubtask(
    val id: Long,
    val title: String,
    val done: Boolean,
)
