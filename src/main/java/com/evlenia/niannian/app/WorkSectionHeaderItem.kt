/*
 * Lazy-list header item that draws WorkSectionHeader and wires onNewWorkTask to its new-task
 * callback.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class WorkSectionHeaderItem(private val onNewWorkTask: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = WorkSectionHeader(onNewTask = onNewWorkTask)
}
