/*
 * Shows the knowledge-base list as one lazy list item inside a single full-width card with
 * horizontal card padding. The open and delete callbacks are passed straight to KbListRowsContent.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.theme.NnComponent

@Composable
internal fun LazyItemScope.KbListItemContent(
    kbs: List<UiKnowledgeBase>,
    onOpen: (Long) -> Unit,
    onDelete: (Long) -> Unit,
) {
    NnCard(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = NnComponent.Card.padding),
    ) {
        // Each callback receives a knowledge-base id.
        KbListRowsContent(kbs, onOpen, onDelete)
    }
}
