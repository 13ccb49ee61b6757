/*
 * Renders one works-grid cell by taking the work at the index, resolving its cover's local path
 * from the UI state, and giving WorkTile a remembered open-work click handler.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// 作品网格中单个 item 的内容：取封面路径并渲染 WorkTile。
class StudioWorksItemContent(
    private val items: List<WorkSummary>,
    private val state: StudioUiState,
    private val actions: StudioActions,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val summary = items[i]
        // The preview cover is preferred over the full cover, and thumb stays null until a local
        // path is mapped.
        val thumb = state.coverPaths[summary.coverPreviewFile ?: summary.coverFile]
        // 点击 handler：动作集/卡片稳定时 remember 命中复用一份。
        val click = remember(actions, summary) {
            OpenWorkAction(actions, summary)
        }
        WorkTile(summary, thumb, click)
    }
}
