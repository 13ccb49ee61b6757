package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

private fun readStrokes(state: androidx.compose.runtime.MutableState<List<Stroke>>): List<Stroke> = state.value

private fun readTool(state: androidx.compose.runtime.MutableState<StudioTool>): StudioTool = state.value

private fun readText(state: androidx.compose.runtime.MutableState<String>): String = state.value

// Puts the pending version's instruction back into the input and focuses it.
private fun retryPendingVersion(pending: PendingVersion, scope: BoxScope, instruction: MutableState<String>, requester: FocusRequester) {
    setText(instruction, pending.instruction)
    // requestFocus throws if the requester is not yet attached; the restored text stays either
    // way.
    runCatching { requester.requestFocus() }
}

// With a pending version and no strokes drawn, retries it; otherwise sends the strokes as an edit of the current version.
private fun submitEdit(pending: PendingVersion?, actions: StudioActions, current: VersionItem?, strokes: MutableState<List<Stroke>>, instruction: MutableState<String>) {
    if (pending != null && readStrokes(strokes).isEmpty()) {
        // Sends the input's current text, which may differ from pending.instruction.
        actions.retry(pending.id, readText(instruction))
    } else {
        // With no current version nothing is sent, and this return skips the clearing below, so
        // typed text and strokes stay.
        if (current == null) return
        actions.sendEdit(current, readStrokes(strokes), readText(instruction))
    }
    setText(instruction, "")
    setStrokes(strokes, emptyList())
}

@Composable
private fun NewWorkSheet(prefill: String = "", onDismiss: () -> Unit, onGo: (title: String, description: String, videoFps: Int) -> Unit) {
    NewWorkSheetV2(prefill, onDismiss, onGo)
}
