/*
 * Draws one row per file, with each file's progress looked up by id, and lets a row click store
 * that file's id in actionsFor.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evlenia.niannian.app.ui.NnDivider

@Composable
internal fun ColumnScope.KbFilesRowsContent(
    shown: List<UiKbFile>,
    progress: Map<Long, UiKbProgress>,
    actionsFor: MutableState<Long?>,
) {
    shown.forEachIndexed { index, file ->
        if (index > 0) NnDivider()
        // This is null when the map has no entry for the file's id.
        val currentProgress = progress[file.id]
        // The lambda is keyed on file, so recomposition reuses it until the file changes.
        val onActionClick = remember(file) {
            { actionsFor.value = file.id }
        }
        KbFileRowV2(
            file = file,
            progress = currentProgress,
            onClick = onActionClick,
        )
    }
}
