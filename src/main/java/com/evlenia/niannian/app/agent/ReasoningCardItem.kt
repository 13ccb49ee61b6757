/*
 * Draws a reasoning row for an AgentCard.Reasoning card and keeps its open flag in the shared
 * expanded map under the card id.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ReasoningCardItem(
    private val card: AgentCard,
    private val expanded: SnapshotStateMap<String, Boolean>,
) {
    @Composable
    operator fun invoke() {
        val reasoning = card as AgentCard.Reasoning
        val isOpen = expanded[reasoning.id] == true
        // Flips the flag, treating a missing key as false; the lambda is remembered per card.
        val toggle = remember(card) { { expanded[reasoning.id] = expanded[reasoning.id] != true } }
        ReasoningRow(reasoning, isOpen, toggle)
    }
}
