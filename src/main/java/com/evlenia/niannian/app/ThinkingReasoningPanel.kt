/*
 * Builds a lazy-list item that shows ThinkingPanel with state's reasoning text; its label and
 * assistant are read from state when the item composes.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun thinkingReasoningPanel(
    state: UiState,
): @Composable LazyItemScope.() -> Unit = {
    ThinkingPanel(
        reasoning = state.reasoning,
        label = state.thinkingLabel(),
        assistant = state.thinkingAssistant(),
    )
}
