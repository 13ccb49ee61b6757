/*
 * Supplies one small plain view button for a task suggestion card, using the same view label
 * string as the automatic task card.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

internal class TaskSuggestViewActions(
    private val onView: () -> Unit,
) {
    /**
     * As a RowScope extension, it must be called inside a Row.
     */
    @Composable
    operator fun RowScope.invoke() {
        NnButton(
            text = stringResource(R.string.task_auto_view),
            onClick = onView,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
        )
    }
}
