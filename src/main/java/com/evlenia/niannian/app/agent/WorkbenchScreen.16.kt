package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * Draws the approval panel shown for an agent request: its title, command,
 * reason, working directory and one button per decision.
 */
@Composable
private fun ApprovalPanelV2(
    request: AgentApprovalRequest,
    extraCount: Int,
    onDecision: (AgentDecision) -> Unit,
) {
    // Colours are read here because the drawBehind lambda runs at draw time, outside composition,
    // where the theme cannot be read.
    val colors = NnTheme.colors
    Column(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
            .fillMaxWidth()
            .nnCardSurface()
            // Warning-coloured stripe along the left edge
            .drawBehind { drawRect(colors.warningFill, size = Size(NnComponent.Note.lineWidth.toPx(), size.height)) }
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(nnSpace.related)) {
            NnTag(stringResource(R.string.workbench_approval_tag), tone = NnTagTone.Warning)
            // Any method other than the two known approval methods falls back to the generic
            // approval title.
            Text(
                text = stringResource(
                    when (request.method) {
                        "item/commandExecution/requestApproval" -> R.string.workbench_approval_command_title
                        "item/fileChange/requestApproval" -> R.string.workbench_approval_file_title
                        else -> R.string.workbench_notif_approval_title
                    },
                ),
                style = nnType.label,
                color = colors.ink2,
            )
        }
        request.command?.let { CodeBlockV2(text = it, color = colors.ink1) }
        // A null or empty reason adds no line, so no blank gap appears.
        request.reason?.takeIf { it.isNotEmpty() }?.let {
            Text(it, style = nnType.body, color = colors.ink1)
        }
        // The working directory is kept to one ellipsized line so a long path cannot grow the
        // card.
        request.cwd?.takeIf { it.isNotEmpty() }?.let {
            Text(
                text = it,
                style = nnType.caption,
                color = colors.ink3,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(
            modifier = Modifier
                .padding(top = nnSpace.tight)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            // Sorting by decisionRank gives the buttons a fixed order whatever order the request
            // lists them in. sortedBy is stable, so keys of equal rank keep their incoming order.
            request.decisions.sortedBy { decisionRank(it.key) }.forEach { decision ->
                Column(verticalArrangement = Arrangement.spacedBy(nnSpace.tight)) {
                    NnButton(
                        decisionLabel(decision.key),
                        { onDecision(decision) },
                        Modifier.fillMaxWidth(),
                        variant = if (decision.key == "accept") NnButtonVariant.Primary else NnButtonVariant.Secondary,
                    )
                    // A caption appears only for keys whose hint is non-null.
                    decisionScopeHint(decision.key)?.let {
                        Text(it, style = nnType.caption, color = colors.ink3)
                    }
                }
            }
        }
        // Shown only when positive; zero or a negative count shows nothing.
        if (extraCount > 0) {
            Text(
                "+$extraCount",
                style = nnType.caption.tnum,
                color = colors.ink3,
            )
        }
    }
}
