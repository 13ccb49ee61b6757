/*
 * Supplies the action buttons for a task suggestion card: a primary accept button followed by a
 * plain decline button, both medium sized.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

internal class TaskSuggestCardActions(
    private val onAccept: () -> Unit,
    private val onDismiss: () -> Unit,
) {
    /**
     * As a RowScope extension, it has to be invoked inside the caller's Row, which arranges the
     * two buttons.
     */
    @Composable
    operator fun RowScope.invoke() {
        NnButton(
            text = stringResource(R.string.task_suggest_accept),
            onClick = onAccept,
            variant = NnButtonVariant.Primary,
            size = NnButtonSize.Md,
        )
        // The decline label is wired to onDismiss, which is passed through without wrapping.
        NnButton(
            text = stringResource(R.string.task_suggest_decline),
            onClick = onDismiss,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Md,
        )
    }
}
