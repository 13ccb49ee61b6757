/*
 * Shows the Kb sources card, where tapping a source id opens that source's actions.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class KbSourcesSection(
    private val sources: List<KbSourceInfo>,
    private val model: ChatViewModel
) {
    @Composable
    operator fun invoke() {
        // Remembered per model, so recompositions hand KbSourcesCard the same callback instance.
        val onOpen = remember(model) { OpenKbSourceRef(model) }
        KbSourcesCard(sources, onOpen)
    }
}
