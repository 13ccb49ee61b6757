/*
 * Draws one row of the agent card stream, choosing a composable by card subtype. User cards become
 * bubbles, non-commentary agent replies become selectable text, images get their own card, and
 * turn errors become a danger-coloured box. Commentary, reasoning, command and other cards go
 * inside ProcessRow, which is told whether the previous card is also a process card. Expansion
 * state is shared through the expanded map, which file-change cards look up by card id.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * One instance serves every row, since the card is read from items on each call by index.
 */
internal class CardStreamItemContent(
    private val items: List<AgentCard>,
    private val state: AgentViewModel.WorkbenchUiState,
    private val actions: WorkbenchStreamActions,
    private val expanded: SnapshotStateMap<String, Boolean>,
    private val colors: NnColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index of items; otherwise this throws.
        val card = items[i]
        // Whether the previous card is also a process row, so rows can be joined.
        val consecutive = i > 0 && isProcessCard(state.cards[i - 1])
        // At i = 0 the short-circuit makes consecutive false without reading index -1, so the
        // first card never joins a row above.
        when (card) {
            is AgentCard.User -> UserBubble(card)
            is AgentCard.Agent -> if (card.commentary) {
                // Commentary text is shown as a process step rather than a reply, so it sits in
                // ProcessRow like reasoning and commands.
                ProcessRow(consecutive) { AgentTextSelection(card, actions, colors)() }
            } else {
                // Final replies are wrapped in SelectionContainer so their text can be selected
                // and copied.
                SelectionContainer { AgentReplyText(card, actions)() }
            }
            is AgentCard.Reasoning ->
                ProcessRow(consecutive) { ReasoningCardItem(card, expanded)() }
            is AgentCard.Command ->
                ProcessRow(consecutive) { CommandCardItem(card, expanded)() }
            is AgentCard.Image ->
                ImageGenCard(card, actions.onError, actions.onSaveLocalToKb)
            is AgentCard.FileChanges -> FileChangesCard(
                changes = card,
                expanded = expanded[card.id] == true,
                onToggle = remember(card) { FileChangesToggle(expanded, card) },
                busy = state.retrieving,
                retrieved = state.retrieved,
                onRetrieve = actions.onRetrieve,
                onOpen = actions.onOpenRetrieved,
                onShare = actions.onShareRetrieved,
                onSaveToKb = actions.onSaveRetrievedToKb,
            )
            is AgentCard.TurnError ->
                Text(
                    stringResource(R.string.workbench_turn_failed, card.text),
                    style = nnType.bodySm,
                    color = NnTheme.colors.dangerFg,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(nnRadius.sm))
                        .background(NnTheme.colors.dangerSoft)
                        .padding(
                            horizontal = nnSpace.group,
                            vertical = nnSpace.related,
                        ),
                )
            is AgentCard.Other ->
                ProcessRow(consecutive) { OtherCardItem(card, expanded)() }
        }
    }
}
