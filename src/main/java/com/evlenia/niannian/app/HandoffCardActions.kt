/*
 * Supplies the two action buttons of a handoff card inside a caller's Row: a primary accept button
 * first, then a plain cancel button. The click lambdas given at construction are passed unchanged
 * to these buttons.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

/**
 * Handoff 卡片的动作按钮：接受、取消。
 *
 * - [onAccept]：接受
 * - [onDismiss]：取消
 */
internal class HandoffCardActions(
    private val onAccept: () -> Unit,
    private val onDismiss: () -> Unit,
) {
    /**
     * Declared as a RowScope extension, so it can only be called from inside a Row.
     */
    @Composable
    fun RowScope.CardActions() {
        NnButton(
            text = stringResource(R.string.handoff_accept),
            onClick = onAccept,
            variant = NnButtonVariant.Primary,
            size = NnButtonSize.Md,
        )
        NnButton(
            text = stringResource(R.string.cancel),
            onClick = onDismiss,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Md,
        )
    }
}
