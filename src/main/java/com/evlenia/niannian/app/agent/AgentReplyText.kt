/*
 * Renders an agent reply card as markdown in the reading text style, padded above and below by the
 * s2 spacing, and passes file-link taps to the stream actions.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier

import com.evlenia.niannian.app.ui.MarkdownText
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/** agent 回复的 markdown 文本卡。 */
internal class AgentReplyText(
    private val card: AgentCard,
    private val actions: WorkbenchStreamActions,
) {
    @Composable
    operator fun invoke() {
        // The card must be an AgentCard.Agent; any other kind makes this cast throw
        // ClassCastException.
        MarkdownText(
            (card as AgentCard.Agent).text,
            modifier = Modifier.padding(top = nnSpace.s2, bottom = nnSpace.s2),
            onFileLink = actions.onFileLink,
            style = nnType.reading,
        )
    }
}
