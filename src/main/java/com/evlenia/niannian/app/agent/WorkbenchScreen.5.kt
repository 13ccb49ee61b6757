package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * The row starts collapsed unless the caller passes expanded.
 */
@Composable
private fun ProcessRow(expanded: Boolean = false, content: @Composable () -> Unit) = ProcessRowV2(expanded, content)

@Composable
private fun ThinkingIndicator() = ThinkingIndicatorV2()

@Composable
private fun UserBubble(user: AgentCard.User) { UserBubbleV2(user) }

@Composable
private fun ReasoningRow(reasoning: AgentCard.Reasoning, expanded: Boolean, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        // The caller owns expanded; the header only reports taps through onClick.
        StepHeadV2(stringResource(R.string.workbench_reasoning), expanded, onClick)
        // An empty reasoning text adds no Text, so an expanded row with nothing to show gets no
        // extra top padding under the header.
        if (expanded && reasoning.text.isNotEmpty()) {
            Text(
                text = reasoning.text,
                style = nnType.bodySm,
                color = NnTheme.colors.ink3,
                modifier = Modifier.padding(top = nnSpace.tight),
            )
        }
    }
}

@Composable
private fun OtherStepRow(other: AgentCard.Other, expanded: Boolean, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        StepHeadV2(stringResource(R.string.workbench_step_other), expanded, onClick)
        // Unlike the reasoning row, the label is shown even when empty; it is capped at two lines
        // with an ellipsis so a long label cannot stretch the row.
        if (expanded) {
            Text(
                text = other.label,
                style = nnType.code,
                color = NnTheme.colors.ink3,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = nnSpace.tight),
            )
        }
    }
}

@Composable
private fun CommandCard(command: AgentCard.Command, expanded: Boolean, onClick: () -> Unit) = CommandCardV2(command, expanded, onClick)
