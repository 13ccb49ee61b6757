/*
 * Shows the workbench_restored_note string resource as a caption in the muted ink3 colour, as the
 * content of a lazy list item.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.nnType

internal class RestoredNoteItem(private val colors: NnColors) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // stringResource resolves the text for the current locale during composition.
        Text(stringResource(R.string.workbench_restored_note), color = colors.ink3, style = nnType.caption)
    }
}
