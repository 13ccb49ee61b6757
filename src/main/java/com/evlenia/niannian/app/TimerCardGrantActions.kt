/*
 * Supplies the permission button for a timer card: its label depends on the background restriction
 * flags, and a click always calls onGrantExactAlarm.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

internal class TimerCardGrantActions(
    private val backgroundRestricted: Boolean,
    private val backgroundSettingsOpened: Boolean,
    private val onGrantExactAlarm: () -> Unit,
) {
    @Composable
    operator fun RowScope.invoke() {
        NnButton(
            text = stringResource(
                when {
                    // This combined case must come first, because the next branch alone also
                    // matches whenever backgroundRestricted is true. For example, restricted with
                    // settings opened gives timer_background_confirm, restricted alone gives
                    // timer_background_settings, and not restricted gives timer_permission_grant
                    // whatever the opened flag is.
                    backgroundRestricted && backgroundSettingsOpened -> R.string.timer_background_confirm
                    backgroundRestricted -> R.string.timer_background_settings
                    else -> R.string.timer_permission_grant
                }
            ),
            onClick = onGrantExactAlarm,
            variant = NnButtonVariant.Secondary,
            size = NnButtonSize.Md,
        )
    }
}
