/*
 * Shows each memory in the state as a row inside one full-width card. Each row gets edit,
 * open-session and delete callbacks built from the given actions. The callbacks are remembered per
 * memory, so they stay the same across recompositions unless the memory or the actions change.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.theme.NnComponent

// 记忆列表卡片：逐条显示记忆行，相邻两行之间加分隔线
@Composable
internal fun LazyItemScope.MemoriesItemContent(
    state: UiState,
    actions: MemoriesActions,
    onBack: () -> Unit,
    sessionTitles: Map<String, String>,
) {
    NnCard(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = NnComponent.Card.padding),
    ) {
        state.memories.forEachIndexed { i, m ->
            if (i > 0) NnDivider()
            // The title is null when the memory has no session or its session id is not in the
            // map.
            val sTitle = m.sessionId?.let { sessionTitles[it] }
            val edit = remember(actions, m) { { actions.beginEdit(m) } }
            val open = remember(m, actions, onBack) {
                {
                    val sessionId = m.sessionId
                    // For a memory with no session, open does nothing, so onBack is not called
                    // either.
                    if (sessionId != null) {
                        actions.openSession(sessionId)
                        onBack()
                    }
                }
            }
            val delete = remember(actions, m) { { actions.delete(m.id) } }
            MemoryRowV2(m, sTitle, edit, open, delete)
        }
    }
}
