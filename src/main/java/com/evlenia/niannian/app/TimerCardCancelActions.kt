/*
 * Supplies a small plain cancel button for a timer card, drawn in the theme's danger foreground
 * color, that passes this card's reminder id to onCancel.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.theme.NnColors

internal class TimerCardCancelActions(
    private val onCancel: (Long) -> Unit,
    private val reminderId: Long,
    private val colors: NnColors,
) {
    @Composable
    operator fun RowScope.invoke() {
        val cancelLabel = stringResource(R.string.timer_cancel)
        // The lambda captures reminderId, so onCancel receives it on click, and it is rebuilt only
        // when onCancel or reminderId changes.
        val onClick = remember(onCancel, reminderId) { { onCancel(reminderId) } }
        NnButton(
            text = cancelLabel,
            onClick = onClick,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
            contentColor = colors.dangerFg,
        )
    }
}
