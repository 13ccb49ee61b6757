/*
 * Renders the buttons of a chat error card inside a Row. A retry button appears only when the card
 * is retryable, and an open-models button only when a handler is given, so zero, one or two
 * secondary medium buttons appear, retry first.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

class ChatErrorCardActions(
    private val card: ErrorCardInfo,
    private val onRetry: () -> Unit,
    private val onOpenModels: (() -> Unit)?
) {
    @Composable
    operator fun RowScope.invoke() {
        if (card.retryable) {
            NnButton(
                text = stringResource(R.string.chat_error_retry),
                onClick = onRetry,
                variant = NnButtonVariant.Secondary,
                size = NnButtonSize.Md,
            )
        }
        // A null onOpenModels hides this button entirely rather than disabling it.
        onOpenModels?.let { openModels ->
            NnButton(
                text = stringResource(R.string.butler_open_models),
                onClick = openModels,
                variant = NnButtonVariant.Secondary,
                size = NnButtonSize.Md,
            )
        }
    }
}
