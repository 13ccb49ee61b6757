/*
 * Flips the expanded flag of an AgentCard.FileChanges card in the shared map; a missing entry
 * becomes true.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class FileChangesToggle(
    private val expanded: SnapshotStateMap<String, Boolean>,
    private val card: AgentCard,
) : () -> Unit {
    override fun invoke() {
        expanded[(card as AgentCard.FileChanges).id] = expanded[card.id] != true
    }
}
