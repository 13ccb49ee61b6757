/*
 * Draws one row per knowledge base, with dividers only between rows, and binds each row's open and
 * delete actions to that base's id.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evlenia.niannian.app.ui.NnDivider

@Composable
internal fun ColumnScope.KbListRowsContent(
    kbs: List<UiKnowledgeBase>,
    onOpen: (Long) -> Unit,
    onDelete: (Long) -> Unit,
) {
    kbs.forEachIndexed { index, kb ->
        if (index > 0) NnDivider()
        // Keying on both the callback and kb rebuilds the lambda whenever either one changes.
        val onOpenClick = remember(onOpen, kb) { { onOpen(kb.id) } }
        val onDeleteClick = remember(onDelete, kb) { { onDelete(kb.id) } }
        KbRowV2(
            base = kb,
            onClick = onOpenClick,
            onDelete = onDeleteClick,
        )
    }
}
