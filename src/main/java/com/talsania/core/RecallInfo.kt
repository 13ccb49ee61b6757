/*
 * Ties a recalled memory's id, text and kind to a task's id and title.
 */
package com.talsania.core

data class RecallInfo(
    var memoryId: Long,
    var memoryText: String,
    var memoryKind: String,
    var taskId: String,
    var taskTitle: String,
) {
    companion object
}
