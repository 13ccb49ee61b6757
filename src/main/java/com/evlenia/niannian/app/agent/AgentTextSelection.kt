/*
 * Shows an agent card's text as markdown in the small body style and the muted ink3 colour, with
 * file-link taps routed to the stream actions.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable

import com.evlenia.niannian.app.ui.MarkdownText
import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.nnType

internal class AgentTextSelection(
    private val card: AgentCard,
    private val actions: WorkbenchStreamActions,
    private val colors: NnColors,
) {
    @Composable
    operator fun invoke() {
        // SelectionContainer lets the user select and copy the rendered markdown text.
        SelectionContainer {
            MarkdownText(
                (card as AgentCard.Agent).text, onFileLink = actions.onFileLink,
                style = nnType.bodySm, color = colors.ink3,
            )
        }
    }
}
