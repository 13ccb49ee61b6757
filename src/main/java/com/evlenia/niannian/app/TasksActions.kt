package com.evlenia.niannian.app

/** Tasks page callback bundle. */
class TasksActions(
    /** Apply a new due time to a task. */
    val applyReschedule: (taskId: String, newDueAt: Long) -> Unit,
    val setTaskFilter: (TaskFilter) -> Unit,
    val setListFilter: (String?) -> Unit,
    val open: (UiTask) -> Unit,
    val complete: (String) -> Unit,
    val delete: (String) -> Unit,
    val deferAgain: (String) -> Unit,
    val drop: (String) -> Unit,
    val undoDrop: () -> Unit,           // undo the last drop
    val clearUndoDrop: () -> Unit,      // clear the pending undo
    val inputChange: (String) -> Unit,
    val create: () -> Unit,
    val schedule: () -> Unit,
    val mic: () -> Unit,
)
