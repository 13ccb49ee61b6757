/*
 * Draws a step row for an AgentCard.Other card and stores its open state in the shared expanded
 * map under the card id.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class OtherCardItem(
    private val card: AgentCard,
    private val expanded: SnapshotStateMap<String, Boolean>,
) {
    @Composable
    operator fun invoke() {
        val other = card as AgentCard.Other
        // An absent entry means the row is collapsed.
        val isOpen = expanded[other.id] == true
        // Flips the flag, treating a missing key as false, and is remembered per card.
        val toggle = remember(card) { { expanded[other.id] = expanded[other.id] != true } }
        OtherStepRow(other, isOpen, toggle)
    }
}
