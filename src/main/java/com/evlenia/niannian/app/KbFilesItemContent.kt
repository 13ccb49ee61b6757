/*
 * Shows the knowledge-base file rows as one lazy list item inside a single full-width card with
 * only horizontal card padding. KbFilesRowsContent draws the rows and dividers inside the card.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.theme.NnComponent

@Composable
internal fun LazyItemScope.KbFilesItemContent(
    shown: List<UiKbFile>,
    progress: Map<Long, UiKbProgress>,
    actionsFor: MutableState<Long?>,
) {
    NnCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(horizontal = NnComponent.Card.padding)) {
        // actionsFor is passed through unchanged, and a row click writes that file's id into it.
        KbFilesRowsContent(shown, progress, actionsFor)
    }
}
