/*
 * Renders the live streaming AI reply inside a lazy list item, passing the current stream and the
 * assistant picked by state.thinkingAssistant().
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AiMessageItem(private val state: UiState) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // handoffAnswering 时移交答案由 GENERAL 画，privateAnswering 时由 BUTLER 画。
        AiMessageLive(state.streaming, state.thinkingAssistant())
    }
}
