/*
 * Draws a command card whose open state lives in an expanded map keyed by card id, which is passed
 * in from outside this class.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class CommandCardItem(
    private val card: AgentCard,
    private val expanded: SnapshotStateMap<String, Boolean>,
) {
    @Composable
    operator fun invoke() {
        val command = card as AgentCard.Command
        // A missing key counts as collapsed, so a card starts closed until it is first toggled.
        val isOpen = expanded[command.id] == true
        // The toggle flips the stored flag and writes true for a missing key; remember keyed on
        // card rebuilds the lambda only when the card changes.
        val toggle = remember(card) { { expanded[command.id] = expanded[command.id] != true } }
        CommandCard(command, isOpen, toggle)
    }
}
