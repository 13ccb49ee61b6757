/*
 * Renders one work row in a lazy list by reading the item at an index as a WorkSummary and binding
 * a click handler to that item.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evlenia.niannian.app.agent.WorkSummary

class SessionDrawerWorkItem(
    private val items: List<Any?>,
    private val onOpenWork: (WorkSummary) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a WorkSummary.
        val item = items[index] as WorkSummary
        // Remembered on both the callback and the item, so the row keeps the same click lambda
        // across recompositions until either one changes.
        val onClick = remember(onOpenWork, item) { { onOpenWork(item) } }
        StudioWorkRow(work = item, onClick = onClick)
    }
}
