/*
 * Opens the task view when the task request counter is above zero; otherwise it leaves it alone.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun showTasksWhenRequested(
    tasksRequest: MutableIntState,
    showTasks: MutableState<Boolean>
) {
    if (tasksRequest.intValue > 0) {
        showTasks.value = true
    }
}
