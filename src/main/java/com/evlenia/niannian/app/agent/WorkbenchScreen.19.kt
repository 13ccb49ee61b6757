package com.evlenia.niannian.app.agent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Small state accessors and setters used by the workbench screen, its image card and its input row,
// a toggle forwarder for the input row, and a helper that rethrows a throwable unchecked.

private fun inputRowV2Flag(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setInputRowV2Flag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

// Flips the current value and hands it to the toggle callback.
private fun inputRowV2Toggle(function: (Boolean) -> Unit, inputRowV2: Boolean) { function(!inputRowV2) }

private fun workbenchUiState(state: State<AgentViewModel.WorkbenchUiState>): AgentViewModel.WorkbenchUiState = state.value

private fun setWorkbenchFirstText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Passing null clears the current handoff.
 */
private fun setWorkbenchHandoff(state: MutableState<WorkbenchHandoff?>, handoff: WorkbenchHandoff?) { state.value = handoff }

private fun setWorkbenchHandoffFile(state: MutableState<HandoffFile?>, file: HandoffFile?) { state.value = file }

private fun setWorkbenchSecondText(state: MutableState<String>, value: String) { state.value = value }

private fun setWorkbenchThirdText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Returns null whenever the state holds no bitmap, so callers must handle that case.
 */
private fun imageGenBitmap(state: androidx.compose.runtime.State<android.graphics.Bitmap?>): android.graphics.Bitmap? = state.value
private fun setImageGenUrl(state: androidx.compose.runtime.MutableState<String?>, value: String?) { state.value = value }
/**
 * The cast to T is erased, so it never fails and the throwable is rethrown unchanged, checked or
 * not. The function never returns; its RuntimeException type only lets callers write "throw
 * rethrowUnchecked(e)".
 */
@Suppress("UNCHECKED_CAST")
private fun <T : Throwable> rethrowUnchecked(throwable: Throwable): RuntimeException = throw (throwable as T)
