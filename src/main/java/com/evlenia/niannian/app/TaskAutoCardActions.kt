/*
 * Supplies the action buttons for an automatic task card: two small plain buttons that pass the
 * view and undo callbacks through unchanged.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

internal class TaskAutoCardActions(
    private val onView: () -> Unit,
    private val onUndo: () -> Unit,
) {
    /**
     * As a RowScope extension, it can only be called inside a Row, and that Row lays the buttons
     * out.
     */
    @Composable
    operator fun RowScope.invoke() {
        // View is emitted before Undo, so it comes first in the row.
        NnButton(
            text = stringResource(R.string.task_auto_view),
            onClick = onView,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
        )
        NnButton(
            text = stringResource(R.string.task_auto_undo),
            onClick = onUndo,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
        )
    }
}
