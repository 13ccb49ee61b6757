package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
fun StudioEditorContent(state: StudioUiState, actions: StudioActions) {
    val c = NnTheme.colors
    val slots = remember(state) { versionSlots(state) }
    val current = remember(state) { canvasVersion(state) }
    val pendingSelected = slots.find { it.id == state.selectedId }?.pending
    // Keyed on the selected version and the active work, so switching either one discards the
    // drawn mask. A mask drawn on one canvas is never sent against another.
    var strokes by remember(state.selectedId, state.activeWorkId) {
        mutableStateOf<List<Stroke>>(emptyList())
    }
    var tool by remember { mutableStateOf(StudioTool.LASSO) }
    var input by remember { mutableStateOf("") }
    val inputFocus = remember { FocusRequester() }
    // Non-null only when the selected slot holds a pending version whose `failed` is set.
    val failed = pendingSelected?.takeIf { it.failed != null }

    // Refill: put the given text into the input and focus it.
    LaunchedEffect(state.refill) {
        state.refill?.let {
            input = it
            // Consuming sets `refill` back, so this effect runs again with null and does nothing.
            // The same text is not applied twice.
            actions.consumeRefill()
            // `requestFocus` throws if the requester is not yet attached to a focusable node. The
            // failure is ignored, so the text is still placed in the input.
            runCatching { inputFocus.requestFocus() }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.s8, vertical = nnSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
        ) {
            Text(
                text = stringResource(R.string.studio_back),
                style = nnType.body,
                color = c.ink3,
                modifier = Modifier.clickable { actions.backToList() },
            )
            // Shows an ellipsis until the title is known.
            Text(
                text = state.activeTitle.ifEmpty { "…" },
                style = nnType.titleCard,
                color = c.ink1,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            if (current != null) Text(
                text = stringResource(R.string.studio_delete_work),
                style = nnType.bodySm, color = NnTheme.colors.dangerFg,
                modifier = Modifier.clickable { actions.deleteWork(state.activeWorkId!!) },
            )
        }

        // Version axis
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.s8),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
        ) {
            // Slot ids are used as keys, so they must be unique within `slots`. Duplicate keys
            // make the lazy list throw.
            items(slots, key = { it.id }) { slot -> VersionSlotCell(slot, state, actions) }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(nnSpace.s8),
            contentAlignment = Alignment.TopStart,
        ) {
            if (current != null) {
                // Drawing is disabled while a generation runs, so no strokes are added to a mask
                // mid-request.
                RegionCanvas(
                    path = current.localPath, width = current.width, height = current.height,
                    strokes = strokes, tool = tool, interactive = !state.drawing,
                    onStroke = { strokes = strokes + it },
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(nnRadius.md))
                        .background(c.sunken),
                    contentAlignment = Alignment.Center,
                ) {
                    // The loading text appears only when nothing else covers the empty canvas.
                    // While generating, the overlay shows; on failure, the FailCard shows.
                    if (!state.drawing && failed == null) Text(
                        stringResource(R.string.studio_versions_loading), style = nnType.bodySm,
                        color = c.ink3,
                    )
                }
            }
            // The overlay dissolves only for a fresh generation that has no parent version.
            if (state.drawing) GeneratingOverlay(
                startedAt = state.pending.find { it.failed == null }?.startedAt ?: 0L,
                dissolve = state.pending.find { it.failed == null }
                    ?.let { it.kind == VersionKind.GENERATE && it.parentId == null } ?: false,
            )
            // Retry passes null. Reroll only copies the old prompt into the input and does not
            // submit it.
            failed?.let { v ->
                FailCard(
                    reason = failNote(v),
                    detail = v.failed.orEmpty(),
                    onRetry = { actions.retry(v.id, null) },
                    onReroll = {
                        input = v.prompt
                        runCatching { inputFocus.requestFocus() }
                    },
                    onDismiss = { actions.dismissPending(v.id) },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }

        val canDraw = !state.drawing && current != null
        val tools: @Composable () -> Unit = {
            ToolCell(R.string.studio_tool_lasso, tool == StudioTool.LASSO, enabled = canDraw) {
                tool = StudioTool.LASSO
            }
            ToolCell(R.string.studio_tool_brush, tool == StudioTool.BRUSH, enabled = canDraw) {
                tool = StudioTool.BRUSH
            }
            ToolCell(R.string.studio_tool_erase, tool == StudioTool.ERASE, enabled = canDraw) {
                tool = StudioTool.ERASE
            }
            ToolCell(R.string.studio_tool_undo, false, canDraw && strokes.isNotEmpty(), true) {
                strokes = strokes.dropLast(1)
            }
            ToolCell(R.string.studio_tool_clear, false, canDraw && strokes.isNotEmpty(), true) {
                strokes = emptyList()
            }
        }
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.insetPage),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
            verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            tools()
        }
        // The input stays enabled without a canvas when a failed version is selected, so a new
        // generation can be started from it.
        StudioInput(
            input = input,
            hasStrokes = strokes.isNotEmpty(),
            hasAnchor = current != null,
            enabled = !state.drawing && (current != null || failed != null),
            focusRequester = inputFocus,
            onInput = { input = it },
            onSubmit = {
                val t = input.trim()
                val mask = strokes
                if (current != null) {
                    // `input` feeds both modes: region mask filled → region prompt, else remix.
                    input = ""; strokes = emptyList()
                    // With a canvas, submitting never waits for text. An empty prompt still goes
                    // to `createRegion` or `remix`. Only the no-canvas paths below require
                    // non-empty text, and they keep the input when it is blank.
                    if (mask.isNotEmpty()) actions.createRegion(current.id, mask, t)
                    else actions.remix(current.id, t)
                } else if (failed != null) {
                    // A failed version is selected: start a new generation.
                    if (t.isNotEmpty()) { input = ""; actions.generate(null, t) }
                } else if (t.isNotEmpty()) {
                    input = ""; actions.generate(null, t)
                }
            },
            onReplace = { input = it },
        )
        state.error?.let { ErrorBar(it) { actions.clearError() } }
    }
}
