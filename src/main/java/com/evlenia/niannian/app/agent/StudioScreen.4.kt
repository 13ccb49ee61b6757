package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private fun studioWorksFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setStudioWorksFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun studioWorksText(state: MutableState<String>): String = state.value

// Closes the form and clears the prompt field before handing the request on.
private fun onStudioWorksDraw(
    actions: StudioActions,
    showWorkForm: MutableState<Boolean>,
    workPrompt: MutableState<String>,
    prompt: String,
    picSize: String,
    picQuality: Int,
) {
    showWorkForm.value = false
    // Clearing the field does not empty the request: draw gets the prompt argument, an immutable
    // String passed in, not workPrompt.
    workPrompt.value = ""
    actions.draw(prompt, picSize, picQuality)
}

@Composable
internal fun WorkTile(summary: WorkSummary, tr: String, onClick: () -> Unit) {
    WorkTileV2(summary, tr, onClick)
}

@Composable
private fun StudioEditor(model: StudioViewModel, state: StudioUiState) {
    // studioActions(model) is called again on every recomposition of this editor.
    StudioEditorContent(state, studioActions(model))
}
