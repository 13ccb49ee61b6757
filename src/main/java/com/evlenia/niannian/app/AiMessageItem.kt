package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsania.core.AssistantKind

internal class AiMessageItem(private val state: UiState) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // handoffAnswering 时移交答案由 GENERAL 画。
        AiMessageLive(state.streaming, if (state.handoffAnswering) AssistantKind.GENERAL else state.currentAssistant)
    }
}
