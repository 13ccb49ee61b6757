/*
 * Shows the process row with a 12 dp spinner that has a 1.5 dp stroke, and marks the row active
 * only while the newest card in the state is a process card.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProcessRowItem(private val state: AgentViewModel.WorkbenchUiState) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // 最后一张卡是过程卡时，进度行处于活动状态
        val active = state.cards.lastOrNull().let { it != null && isProcessCard(it) }
        // With an empty card list, lastOrNull returns null, so the row stays inactive.
        ProcessRow(active) {
            CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 1.5.dp)
        }
    }
}
