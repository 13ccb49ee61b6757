package com.evlenia.niannian.app.agent

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap

// Small helpers that read and write the state holders used by the studio composables.

private fun readSheetText(value: MutableState<String>): String = value.value
private fun readSheetSecondText(value: MutableState<String>): String = value.value
private fun readSheetCount(value: MutableState<Int>): Int = value.value
/**
 * Each write goes through the state holder, so composables that read this value during composition
 * are recomposed.
 */
private fun writeSheetCount(state: MutableState<Int>, value: Int) { state.value = value }
/**
 * The UI state is taken as read-only State, so this file has no matching writer for it.
 */
private fun readUiState(value: State<StudioUiState>): StudioUiState = value.value
private fun writeWorksText(state: MutableState<String>, value: String) { state.value = value }
private fun writeStrokes(state: MutableState<List<Stroke>>, value: List<Stroke>) { state.value = value }
private fun writeTool(state: MutableState<StudioTool>, value: StudioTool) { state.value = value }
private fun writeEditorText(state: MutableState<String>, value: String) { state.value = value }
private fun writeRegionBitmap(state: MutableState<ImageBitmap?>, value: ImageBitmap?) { state.value = value }
/**
 * Writes through floatValue rather than value, so the float stays unboxed in MutableFloatState.
 */
private fun writeRegionFloat(state: MutableFloatState, value: Float) { state.floatValue = value }
private fun writeRegionOffsets(state: MutableState<List<Offset>>, value: List<Offset>) { state.value = value }
private fun writeLocalBitmap(state: MutableState<ImageBitmap?>, value: ImageBitmap?) { state.value = value }
private fun writeSheetText(state: MutableState<String>, value: String) { state.value = value }
private fun writeSheetSecondText(state: MutableState<String>, value: String) { state.value = value }
