/*
 * Renders one VersionCell for the slot at the given lazy-list index. The cell is marked selected
 * when its id equals state.selectedId, and clicking it selects that id through actions.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** 版本列表中一个版本槽的条目内容。 */
internal class VersionCellItemContent(
    private val items: List<VersionSlot>,
    private val state: StudioUiState,
    private val actions: StudioActions,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val slot = items[index]
        VersionCell(
            slot = slot,
            selected = slot.id == state.selectedId,
            onClick = { actions.select(slot.id) },
        )
    }
}
