package com.evlenia.niannian.app.agent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * The scrolling card stream: the restore banner, the cards, the held prompt and the
 * thinking indicator. With no cards and no held prompt it shows the thinking indicator,
 * the resuming note or the guide instead. State in, callbacks out.
 */
@Composable
fun CardStreamContent(
    state: AgentViewModel.WorkbenchUiState,
    actions: WorkbenchStreamActions,
    modifier: Modifier = Modifier,
) {
    val colors = NnTheme.colors
    val listState = rememberLazyListState()
    // Permission card sessions are kept above the LazyColumn so they survive
    // items being scrolled out and disposed.
    val permSessions = remember { mutableStateMapOf<String, PermSession>() }

    // The thinking dots show while awaiting a response, and mid-turn while the
    // last card isn't an agent reply.
    val showThinking = state.awaitingResponse ||
        (state.turnRunning && state.cards.lastOrNull() !is AgentCard.Agent)
    // Read once so the scroll effect and the list see the same held prompt.
    val heldPrompt = state.heldPrompt

    // Scroll to the last item whenever the card count, the streaming text length of the
    // last card, the thinking indicator or the held prompt changes.
    LaunchedEffect(
        listOf(
            state.cards.size,
            state.cards.lastOrNull()?.let { (it as? AgentCard.Agent)?.text?.length ?: (it as? AgentCard.Reasoning)?.text?.length } ?: 0,
            showThinking,
            heldPrompt != null,
        )
    ) {
        // This must count the same items the LazyColumn emits, in the same order: banner, cards,
        // held prompt, thinking dots. If an item is added or removed below, update this sum. For
        // example, restored with 3 cards, a held prompt and thinking gives 6 items, so it scrolls
        // to index 5.
        val count = (if (state.restored) 1 else 0) + state.cards.size +
            (if (heldPrompt != null) 1 else 0) +
            (if (showThinking) 1 else 0)
        // With nothing to show the count is 0, and scrolling to index -1 is skipped.
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    // With no cards and no held prompt, the list is not built at all, so the restore banner never
    // shows on its own.
    if (state.cards.isEmpty() && heldPrompt == null) {
        // Centered welcome/guide when empty. When thinking, show the indicator instead.
        Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Thinking takes precedence over the resuming note, and the resuming note over the
            // guide.
            when {
                showThinking -> ThinkingIndicator()
                state.resuming -> Text(
                    text = stringResource(R.string.workbench_resuming),
                    color = colors.ink3, style = nnType.caption,
                    modifier = Modifier.padding(horizontal = nnSpace.s8),
                )
                else -> WorkbenchGuide(actions.onSuggestion, actions.onPickSheet, actions.onOpenStudio)
            }
        }
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        contentPadding = PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        verticalArrangement = Arrangement.spacedBy(nnSpace.group),
    ) {
        // Restore banner, shown when the state was restored.
        if (state.restored) {
            item(key = "restored-banner") {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.workbench_restored_banner),
                        color = colors.ink3, style = nnType.caption,
                        modifier = Modifier.padding(horizontal = nnSpace.s8),
                    )
                }
            }
        }
        // Card ids are item keys, so they must be unique and must not equal "restored-banner",
        // "held" or "thinking". Compose rejects duplicate keys in one list. Permission sessions
        // are looked up by permissionId, created on first show and dropped once resolved.
        itemsIndexed(state.cards, key = { _, c -> c.id }) { idx, card ->
            val allowsForward = allowForwardFor(state.cards, idx)
            // Only agent replies get the computed forward permission for their callback. Tool
            // cards also need to be running, and user cards must be the newest.
            when (card) {
                is AgentCard.Agent -> AgentBubble(
                    card = card,
                    allowsForward = allowsForward,
                    onForward = if (allowsForward) actions.onOpenInOpenClaude else null,
                )
                is AgentCard.User -> UserBubble(
                    card = card,
                    // Forward and retry only on the newest card.
                    allowsForward = idx == state.cards.lastIndex,
                    onForward = actions.onOpenInOpenClaude.takeIf { idx == state.cards.lastIndex },
                    onRetry = actions.onRetryRestore.takeIf { idx == state.cards.lastIndex && card.canRetry },
                )
                is AgentCard.Reasoning -> ReasoningBubble(card = card, allowsForward = allowsForward)
                is AgentCard.Tool -> nnAnimateItem(enabled = card.running) {
                    // The open action is passed only while the tool runs, so a finished tool card
                    // has no forward action.
                    ToolCard(
                        card = card,
                        onOpenInOpenClaude = if (allowsForward && card.running) actions.onOpenInOpenClaude else null,
                    )
                }
                is AgentCard.PermissionCard -> PermissionCard(
                    card = card,
                    session = permSessions.getOrPut(card.permissionId) { PermSession() },
                    onResolved = { permSessions.remove(card.permissionId) },
                )
            }
        }
        // The held prompt, shown after the cards.
        heldPrompt?.let { held ->
            item(key = "held") {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(nnSpace.s1)) {
                    HeldBubble(text = held, onRelease = actions.onReleaseHeld)
                    // Cancel link for the held prompt.
                    Text(
                        text = stringResource(R.string.agent_held_cancel),
                        style = nnType.caption, color = NnTheme.colors.ink2,
                        modifier = Modifier.align(Alignment.End).clickable { actions.onCancel() }
                            .padding(horizontal = nnSpace.s4, vertical = nnSpace.s3),
                    )
                }
            }
        }
        // The thinking dots occupy one item: added on the show frame, removed on the hide frame.
        if (showThinking) {
            // A fixed key lets the list treat the dots as one item across recompositions.
            item(key = "thinking") {
                Box(Modifier.padding(vertical = nnSpace.s4, horizontal = nnSpace.s4)) {
                    ThinkingIndicator()
                }
            }
        }
    }
}

/** The held prompt bubble; delegates to [HeldBubbleV2]. */
@Composable
private fun HeldBubble(text: String, onRelease: () -> Unit) {
    HeldBubbleV2(text, onRelease)
}

@Composable
private fun WorkbenchGuide(
    onSuggestion: (String) -> Unit,
    onPickSheet: (String) -> Unit,
    onOpenStudio: () -> Unit,
) {
    WorkbenchGuideV2(onSuggestion, onPickSheet, onOpenStudio)
}
