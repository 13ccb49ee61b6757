/*
 * Renders the Studio tab: a sign-in gate, an optional activation bar, and then either a works grid
 * or a version editor, chosen from the view model's state. StudioTab collects that state once and
 * passes it down, and studioActions wraps the view model's methods in a StudioActions bundle so
 * the content composables take plain lambdas. The editor keeps the strokes, the tool and the input
 * text as local state, and only hands them to the view model when the input is submitted.
 * RegionCanvas turns touches into strokes in image pixels through toImagePoint and draws them back
 * through toViewPoint, using the same zoom and pan for both. Many small wrappers forward to the
 * private V2 composables near the end, which do the layout.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlenia.niannian.app.MainTab
import com.evlenia.niannian.app.MainTopBar
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import com.evlenia.niannian.app.ui.theme.nnRadius
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import android.graphics.BitmapFactory
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke as DrawStroke
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnKey
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.evlenia.niannian.app.ui.tnum
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import com.evlenia.niannian.app.ui.NnSubmitButton
import com.evlenia.niannian.app.ui.nnComposerCard
import com.evlenia.niannian.app.ui.nnElevation1
import kotlinx.coroutines.delay
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evlenia.niannian.app.ui.NnTextField
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State

/**
 * The probe effect is keyed on connState, so it runs when the tab enters composition and again
 * whenever the connection state changes, including when it turns LIVE later.
 */
@Composable
fun StudioTab(
    onOpenDrawer: () -> Unit,
    onNavigateTab: (MainTab) -> Unit,
    signedIn: Boolean,
    onLogin: () -> Unit,
    connState: String,
    auth: String?,
    onReopenOnboarding: () -> Unit,
    studioVm: StudioViewModel = viewModel()
) {
    // Each new state from the view model recomposes the tab. The probe effect below reads
    // s.available when it runs, so a later change to available by itself does not start it again.
    val s by studioVm.state.collectAsState()
    // Probe availability once the connection is live and nothing is known yet
    LaunchedEffect(connState) { if (connState == "LIVE" && s.available == null) studioVm.probe() }

    // The status bar, navigation bar and IME insets all pad this Column, so the composer in the
    // editor stays above the soft keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NnTheme.colors.canvas)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
    ) {
        // The top bar shows on every branch with STUDIO selected, and picking another tab is
        // passed up through onNavigateTab.
        MainTopBar(
            selected = MainTab.STUDIO,
            onSelect = onNavigateTab,
            onOpenDrawer = onOpenDrawer
        )
        // The status row and the gate card use opposite conditions, so exactly one of them
        // appears.
        if (signedIn) {
            StatusRow(connState)
        }
        if (!signedIn) {
            // The gate card shows three fixed lines and no extra note (body is null), and its
            // button calls onLogin.
            StudioGateCard(
                title = stringResource(R.string.studio_gate_title),
                lines = listOf(
                    stringResource(R.string.studio_gate_l1),
                    stringResource(R.string.studio_gate_l2),
                    stringResource(R.string.studio_gate_l3)
                ),
                body = null,
                actionLabel = stringResource(R.string.workbench_intro_sign_in),
                onAction = onLogin
            )
        } else {
            // Activation is required but missing or expired: show the activation bar above the face
            if (auth == "required_missing" || auth == "required_expired") {
                // Any other auth, including null, shows no bar; expired is true only
                // for required_expired.
                StudioActivationBar(
                    expired = auth == "required_expired",
                    heldDraw = s.heldDraw,
                    onOnboard = onReopenOnboarding,
                    onTakeBack = studioVm::takeBackHeld
                )
            }
            // StudioFace is composed under the activation bar, not in place of it, so the works or
            // the editor stay visible while activation is missing.
            StudioFace(vm = studioVm, state = s, onSignInNeeded = onLogin)
        }
    }
}

/**
 * Public entry point that only forwards. heldDraw becomes args, onOnboard becomes onClick and
 * onTakeBack becomes onRelease in StudioActivationBarV2.
 */
@Composable
fun StudioActivationBar(
    expired: Boolean,
    heldDraw: DrawArgs?,
    onOnboard: () -> Unit,
    onTakeBack: () -> Unit
) = StudioActivationBarV2(expired, heldDraw, onOnboard, onTakeBack)

/**
 * Forwards to StudioGateCardV2, where body arrives as attached and is shown as a caption only when
 * it is non-null.
 */
@Composable
fun StudioGateCard(
    title: String,
    lines: List<String>,
    body: String?,
    actionLabel: String,
    onAction: () -> Unit
) = StudioGateCardV2(title, lines, body, actionLabel, onAction)

/**
 * Builds a new bundle on every call. generate reads vm.state.value.activeWorkId when it is
 * invoked, not when the bundle is built, so it attaches to whatever work is open at submit time.
 * draw passes only prompt, size and count, with no parent or work id, so it is used for new works.
 */
private fun studioActions(vm: StudioViewModel): StudioActions {
    return StudioActions(
        consumeRefill = vm::consumeRefill,
        retry = { id, s -> vm.retry(id, s) },
        draw = { prompt, size, count -> vm.draw(prompt, size = size, count = count) },
        generate = { parentId, prompt -> vm.draw(prompt, parentId = parentId, workId = vm.state.value.activeWorkId) },
        sendEdit = { base, strokes, prompt -> vm.sendEdit(base, strokes, prompt) },
        deleteWork = vm::deleteWork,
        openWork = vm::openWork,
        backToList = vm::backToList,
        select = vm::select,
        importFromUri = vm::importFromUri,
        fetchCovers = vm::fetchCovers,
        dismissPending = vm::dismissPending,
        clearError = vm::clearError,
    )
}

/**
 * Picks one of three faces. available == false shows the unavailable note. null (not yet probed)
 * and true both fall through, so the grid or the editor shows before the probe answers.
 * activeWorkId then chooses between the list and the editor.
 */
@Composable
fun StudioFace(vm: StudioViewModel, state: StudioUiState, onSignInNeeded: () -> Unit) {
    if (state.available == false) {
        // Studio is not available: show only the gate title and explanation.
        Column(modifier = Modifier.fillMaxWidth().padding(nnSpace.s8)) {
            Text(stringResource(R.string.studio_gate_title), style = nnType.titleSection)
            Text(
                stringResource(R.string.studio_unavailable),
                modifier = Modifier.padding(top = nnSpace.s4),
                color = NnTheme.colors.ink3,
                style = nnType.body,
            )
        }
    } else if (state.activeWorkId == null) {
        StudioWorks(vm, state)
    } else {
        // BackHandler is only in composition while a work is open, so the system back gesture
        // returns to the list there and leaves the tab's own handling alone in the list.
        BackHandler { vm.backToList() }
        StudioEditor(vm, state)
    }
}

/**
 * Thin wrapper that hands the works content a fresh action bundle built from the view model.
 */
@Composable
private fun StudioWorks(vm: StudioViewModel, state: StudioUiState) =
    StudioWorksContent(state = state, actions = studioActions(vm))

/**
 * 作品工坊内容：2 列作品网格（加载中/空态）+ 新建、导入相册两颗胶囊按钮 + 错误条 + 新建作品面板。
 * 导入相册用 PhotoPicker（无需 READ_MEDIA_IMAGES），选中后交给 actions.importFromUri。
 */
@Composable
fun StudioWorksContent(state: StudioUiState, actions: StudioActions) {
    val c = NnTheme.colors
    val context = LocalContext.current

    // newOpen and newPrefill use remember, not rememberSaveable, so the sheet's open state and
    // prefill are lost when the activity is recreated.
    var newOpen by remember { mutableStateOf(false) }
    // 新建面板的预填 prompt（本地态），关闭面板时清空。
    var newPrefill by remember { mutableStateOf("") }
    // state.refill 非空时：预填并打开新建面板，然后通知消费掉。
    LaunchedEffect(state.refill) {
        // The text is copied before consumeRefill is called. When the view model then clears
        // refill, the effect runs again with null and does nothing, so one refill opens the sheet
        // once.
        state.refill?.let { r ->
            newPrefill = r
            newOpen = true
            actions.consumeRefill()
        }
    }

    // 作品列表变化时拉取封面。
    LaunchedEffect(state.works) { actions.fetchCovers() }

    // 请求计数 > 0 时打开新建面板。
    LaunchedEffect(state.newWorkRequest) {
        // The effect is keyed on the counter, so every increment opens the sheet again. It also
        // runs on first composition: if the counter is already 3 when the tab appears, the sheet
        // opens right away, while 0 leaves it closed.
        if (state.newWorkRequest > 0) newOpen = true
    }

    // The photo picker returns null when the user backs out without choosing, and that case is
    // ignored. The context from LocalContext is passed so the view model can read the chosen uri.
    val importLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) actions.importFromUri(context, uri)
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        // 胶囊行：新建 + 导入(相册)。
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The primary pill opens the sheet without touching newPrefill, so any leftover
            // prefill from a refill would still show.
            StudioPill(stringResource(R.string.studio_new), true) { newOpen = true }
            StudioPill(stringResource(R.string.studio_import), false) {
                // ImageOnly limits the system picker to still images.
                importLauncher.launch(
                    androidx.activity.result.PickVisualMediaRequest(
                        androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly,
                    ),
                )
            }
        }

        // works has three states: null means not loaded yet (an ellipsis), empty shows the empty
        // message, and anything else fills the grid.
        val list = state.works
        when {
            list == null -> {
                Text(
                    "…",
                    color = c.ink3,
                    style = nnType.body,
                    modifier = Modifier.padding(nnSpace.s8),
                )
            }

            list.isEmpty() -> {
                Text(
                    stringResource(R.string.studio_empty),
                    color = c.ink3,
                    style = nnType.body,
                    modifier = Modifier.padding(nnSpace.s8),
                )
            }

            else -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(nnSpace.s8),
                    verticalArrangement = Arrangement.spacedBy(nnSpace.s6),
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s6),
                ) {
                    // Items are keyed by workId, so tiles keep their identity when the list
                    // reorders. Lazy grid keys must be unique, so two works with the same workId
                    // would make the grid throw. StudioWorksItemContent returns a function that is
                    // called here with the item scope and the index.
                    items(list.size, key = { list[it].workId }) { idx ->
                        StudioWorksItemContent(list, state, actions)(this, idx)
                    }
                }
            }
        }

        // The error bar sits below the grid inside the column, and tapping it calls clearError.
        state.error?.let { err ->
            ErrorBar(err) { actions.clearError() }
        }
    }

    // 新建作品面板：关闭时清空预填。
    if (newOpen) {
        // Closing the sheet and submitting it both clear newPrefill, so the next plain "new"
        // starts empty. Submitting also closes the sheet before actions.draw runs.
        NewWorkSheet(
            newPrefill,
            { newOpen = false; newPrefill = "" },
            { prompt, size, count ->
                newOpen = false
                newPrefill = ""
                actions.draw(prompt, size, count)
            },
        )
    }

}

/**
 * Helpers that read or write a MutableState without a delegate.
 */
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
    count: Int,
) {
    showWorkForm.value = false
    workPrompt.value = ""
    // The form is hidden and the prompt cleared before the request is passed to actions.draw.
    actions.draw(prompt, picSize, count)
}

/**
 * Forwards unchanged to WorkTileV2.
 */
@Composable
internal fun WorkTile(summary: WorkSummary, thumb: String?, onClick: () -> Unit) {
    WorkTileV2(summary, thumb, onClick)
}

@Composable
private fun StudioEditor(model: StudioViewModel, state: StudioUiState) {
    // Hands the editor content a fresh action bundle built from the view model.
    StudioEditorContent(state, studioActions(model))
}

@Composable
fun StudioEditorContent(state: StudioUiState, actions: StudioActions) {
    val c = NnTheme.colors
    // remember(state) recomputes the slots and the canvas version whenever the state compares
    // unequal to the previous one, so they follow every change from the view model.
    val slots = remember(state) { versionSlots(state) }
    val current = remember(state) { canvasVersion(state) }
    // null when no slot has the selected id or the matching slot is not pending.
    val pendingSelected = slots.find { it.id == state.selectedId }?.pending
    // Keyed on the selected version and the open work, so switching either one drops the mask.
    // Without this, strokes drawn on one version could be sent as an edit of another.
    var strokes by remember(state.selectedId, state.activeWorkId) {
        mutableStateOf<List<Stroke>>(emptyList())
    }
    // The tool is not keyed, so the chosen tool carries across version changes. It starts as
    // LASSO.
    var tool by remember { mutableStateOf(StudioTool.LASSO) }
    var input by remember { mutableStateOf("") }
    val inputFocus = remember { FocusRequester() }
    // Only a pending version that carries a failure message counts. A pending run that is still
    // going gives null here.
    val failed = pendingSelected?.takeIf { it.failed != null }

    // Refill: put the given text into the input and focus it.
    LaunchedEffect(state.refill) {
        // The refill replaces whatever is in the input. The focus request is wrapped because
        // FocusRequester throws if it is not attached to a node yet, for example on the first
        // frame.
        state.refill?.let {
            input = it
            actions.consumeRefill()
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
            // Plain clickable text rather than a button. It does the same as the system back
            // handled in StudioFace.
            Text(
                text = stringResource(R.string.studio_back),
                style = nnType.body,
                color = c.ink3,
                modifier = Modifier.clickable { actions.backToList() },
            )
            // Shows an ellipsis until the title arrives and cuts long titles to one line, taking
            // the space left between back and delete.
            Text(
                text = state.activeTitle.ifEmpty { "…" },
                style = nnType.titleCard,
                color = c.ink1,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // The delete link only shows when a canvas version exists. StudioFace composes the
            // editor only while activeWorkId is non-null, and the !! relies on that.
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
            // Slots are keyed by their id, which must be unique within the row, as lazy list keys
            // require.
            items(slots.size, key = { slots[it].id }) { i -> VersionCellItemContent(slots, state, actions)(this, i) }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(nnSpace.s8),
            contentAlignment = Alignment.TopStart,
        ) {
            // A canvas version gets the drawing surface. Otherwise a sunken placeholder fills the
            // same box.
            if (current != null) {
                // enabled is false while a run is in progress, so gestures are ignored then. Each
                // finished stroke is appended to the local list, which undo and clear edit.
                RegionCanvas(
                    path = current.localPath, imageW = current.width, imageH = current.height,
                    strokes = strokes, tool = tool, enabled = !state.drawing,
                    onStroke = { strokes = strokes + it },
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(nnRadius.md))
                        .background(c.sunken),
                    contentAlignment = Alignment.Center,
                ) {
                    // The loading text is hidden during a run and when a failure is selected,
                    // because the overlay or the fail card below covers those cases. The overlay
                    // times from the first pending entry without a failure, or from 0L when there
                    // is none. Its compact flag reaches GeneratingOverlayV2 as drawing and chooses
                    // the studio_drawing text over studio_generating.
                    if (!state.drawing && failed == null) Text(
                        stringResource(R.string.studio_versions_loading), style = nnType.bodySm,
                        color = c.ink3,
                    )
                }
            }
            // The overlay dissolves only for a fresh generation that has no parent version.
            if (state.drawing) GeneratingOverlay(
                sinceMs = state.pending.find { it.failed == null }?.startedAt ?: 0L,
                compact = state.pending.find { it.failed == null }
                    ?.let { it.kind == VersionKind.GENERATE && it.parentId == null } ?: false,
            )
            // Retry passes a null instruction, so the view model decides what to resend. Edit puts
            // the failed instruction back into the input for changes. Dismiss drops that pending
            // entry. The card is pinned to the bottom of the canvas box.
            failed?.let { v ->
                FailCard(
                    view = failNote(v),
                    message = v.failed.orEmpty(),
                    onRetry = { actions.retry(v.id, null) },
                    onEdit = {
                        input = v.instruction
                        runCatching { inputFocus.requestFocus() }
                    },
                    onDismiss = { actions.dismissPending(v.id) },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }

        // Tools are usable only when a canvas exists and no run is in progress.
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
        // FlowRow wraps the tool keys onto more lines on narrow screens.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.insetPage),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
            verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            tools()
        }
        // hasAnchor chooses the placeholder. enabled also allows typing when only a failed version
        // is selected, so a new generation can start from the text box.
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
                    // to `sendEdit`, which drops it. Only the no-canvas paths below require
                    // non-empty text, and they keep the input when it is blank.
                    actions.sendEdit(current, mask, t)
                } else if (failed != null) {
                    // A failed version is selected: start a new generation.
                    if (t.isNotEmpty()) { input = ""; actions.generate(null, t) }
                } else if (t.isNotEmpty()) {
                    // With neither a canvas nor a failure, blank text does nothing and the input
                    // keeps what it has. Otherwise the text is cleared and a fresh generation with
                    // no parent starts.
                    input = ""; actions.generate(null, t)
                }
            },
            onReplace = { input = it },
        )
        // The editor shows the same dismissible error bar as the list, below the composer.
        state.error?.let { ErrorBar(it) { actions.clearError() } }
    }
}

/**
 * Read helpers for the editor's state holders, used by submitEdit.
 */
private fun readStrokes(state: androidx.compose.runtime.MutableState<List<Stroke>>): List<Stroke> = state.value

private fun readTool(state: androidx.compose.runtime.MutableState<StudioTool>): StudioTool = state.value

private fun readText(state: androidx.compose.runtime.MutableState<String>): String = state.value

// Puts the pending version's instruction back into the input and focuses it.
private fun retryPendingVersion(pending: PendingVersion, scope: BoxScope, instruction: MutableState<String>, requester: FocusRequester) {
    // Writes the pending instruction through writeEditorText. A focus failure (requester not
    // attached) is swallowed, so the text is still set.
    writeEditorText(instruction, pending.instruction)
    runCatching { requester.requestFocus() }
}

// With a pending version and no strokes drawn, retries it; otherwise sends the strokes as an edit of the current version.
private fun submitEdit(pending: PendingVersion?, actions: StudioActions, current: VersionItem?, strokes: MutableState<List<Stroke>>, instruction: MutableState<String>) {
    // Example: a pending version with no strokes retries that pending id with the current text. If
    // strokes were drawn, the else branch sends them as an edit of the current version instead.
    if (pending != null && readStrokes(strokes).isEmpty()) {
        actions.retry(pending.id, readText(instruction))
    } else {
        // With no current version the function returns before the clearing below, so the input and
        // the strokes stay.
        if (current == null) return
        actions.sendEdit(current, readStrokes(strokes), readText(instruction))
    }
    // Both the retry and the edit path clear the text and the strokes after handing them off.
    writeEditorText(instruction, "")
    writeStrokes(strokes, emptyList())
}

@Composable
private fun NewWorkSheet(prefill: String = "", onDismiss: () -> Unit, onGo: (prompt: String, size: String, count: Int) -> Unit) {
    NewWorkSheetV2(prefill, onDismiss, onGo)
}

@Composable
private fun RegionCanvas(
    path: String?,
    imageW: Int,
    imageH: Int,
    strokes: List<Stroke>,
    tool: StudioTool,
    enabled: Boolean,
    onStroke: (Stroke) -> Unit,
) {
    // This overload takes a file path. The other RegionCanvas below takes raw bytes.
    val c = NnTheme.colors
    val shape = RoundedCornerShape(nnRadius.md)
    // 跟随路径异步解码底图；路径为空时没有底图，只画笔画画布。
    val source by remember(path) { mutableStateOf<ImageBitmap?>(null) }.let { state ->
        LaunchedEffect(path) {
            // remember(path) starts at null for each new path, so the old image is not shown while
            // the new one decodes. Decoding runs on Dispatchers.IO, and a null path gives no
            // bitmap.
            state.value = path?.let { p -> withContext(Dispatchers.IO) { RegionImageDecoder(p).decode() } }
        }
        state
    }
    // 视图变换：Fit 之后再乘缩放+平移。变换只改显示，别改笔画坐标（坐标恒基于满幅 fit）。
    val viewSize = remember { mutableStateOf(IntSize.Zero) }
    // Zoom and pan are keyed on path, so each new version opens at the plain fit view.
    val zoom = remember(path) { mutableFloatStateOf(1f) }
    val pan = remember(path) { mutableStateOf(Offset.Zero) }
    // 拖动中的预览笔画；抬笔后清空并交给 onStroke。
    val live = remember { mutableStateOf<List<Stroke>>(emptyList()) }
    // Example: a 1024x1536 image gives 1536 × 0.06 = 92.16 image pixels; a 200x100 image gives 12,
    // raised to 16.
    val sw = (max(imageW, imageH) * 0.06f).coerceAtLeast(16f)   // 笔宽：图像长边的 6%，至少 16

    Box(
        modifier = Modifier.fillMaxSize().clip(shape).background(c.sunken)
            // 记录视图尺寸，手势坐标换算要用。
            .onSizeChanged { viewSize.value = it }
            // 双指捏合/平移 = 纯视图变换（缩放限定 1~4 倍，未放大时不平移）。
            .pointerInput(path, enabled) {
                // z is the pinch factor since the last event. Example: zoom 3.5 × 1.5 = 5.25,
                // clamped to 4. Pan is added only while zoomed and reset to zero at 1×. It is not
                // limited, so the image can be dragged off view.
                detectTransformGestures(panZoomLock = false) { _, p, z, _ ->
                    if (!enabled) return@detectTransformGestures
                    zoom.floatValue = (zoom.floatValue * z).coerceIn(1f, 4f)
                    pan.value = if (zoom.floatValue > 1f) pan.value + p else Offset.Zero
                }
            }
            // 画笔笔画 = 显式拖动手势；油漆桶与折线是轻点，不走这里。
            .pointerInput(path, enabled, tool, imageW, imageH, zoom.floatValue, pan.value) {
                // The keys include zoom and pan, so the gesture block restarts with the current
                // transform whenever they change. POLY and BUCKET return early and are left to the
                // tap handler below.
                if (!enabled || tool == StudioTool.POLY || tool == StudioTool.BUCKET) return@pointerInput
                awaitEachGesture {
                    // requireUnconsumed = false lets a stroke start even if another pointer
                    // handler already consumed the down event.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val points = mutableListOf(down.position)
                    // drag runs until the pointer lifts. The preview is rebuilt from the whole
                    // point list on each move, and a tap with no movement still commits a
                    // one-point stroke, which a brush draws as a dot.
                    drag(down.id) { change ->
                        // 矩形只保留起点与当前点
                        if (tool == StudioTool.RECT && points.size > 1) points[1] = change.position
                        else points += change.position
                        live.value = listOf(regionStroke(tool, points.toList(), viewSize.value, imageW, imageH, zoom.floatValue, pan.value, sw))
                    }
                    // The preview is cleared before the committed stroke is added, so the same
                    // stroke is not drawn twice.
                    live.value = emptyList()
                    onStroke(regionStroke(tool, points.toList(), viewSize.value, imageW, imageH, zoom.floatValue, pan.value, sw))
                }
            }
            // 油漆桶（单击即填）与 折线（逐段点）都是轻点，合并到一路轻点分发手势；事件坐标=像素。
            .pointerInput(path, enabled, tool, imageW, imageH, zoom.floatValue, pan.value) {
                // Each tap commits its own one-point stroke. For BUCKET the position is ignored
                // and regionStroke returns the full image rectangle.
                if (!enabled || (tool != StudioTool.POLY && tool != StudioTool.BUCKET)) return@pointerInput
                detectTapGestures { pos ->
                    onStroke(regionStroke(tool, listOf(pos), viewSize.value, imageW, imageH, zoom.floatValue, pan.value, sw))
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // 底图与笔画共用视图变换；Fit 在两边都 ContentScale.Fit，坐标互逆才对得齐。
        source?.let {
            // The image gets the same zoom and pan as a graphics layer transform, so only its
            // drawing changes and its layout stays put.
            Image(bitmap = it, contentDescription = null,
                modifier = Modifier.fillMaxSize().graphicsLayer {
                    scaleX = zoom.floatValue; scaleY = zoom.floatValue
                    translationX = pan.value.x; translationY = pan.value.y
                }, contentScale = ContentScale.Fit)
        }
        // The stroke canvas lies on top of the image and fills the same box.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // 绘制已有笔画与拖动中的预览。
            drawRegionStrokes(strokes, tool, sw, imageW, imageH, live, zoom, pan, this)
        }
    }
}

/**
 * 视图上的一笔换成图像像素坐标里的 [Stroke]：画笔 / 橡皮带笔宽 [sw]；矩形取起止两点围成四角；
 * 油漆桶单击即填满整张；圈选与折线按点连成圈。
 */
private fun regionStroke(
    tool: StudioTool, points: List<Offset>, view: IntSize, imageW: Int, imageH: Int, zoom: Float, pan: Offset, sw: Float,
): Stroke {
    // Every caller passes at least the down or tap position, so pts is never empty here. Stroke
    // widths stay in image pixels, with sw passed through unscaled.
    val viewSize = Size(view.width.toFloat(), view.height.toFloat())
    val pts = points.map { toImagePoint(it, viewSize, imageW, imageH, zoom, pan) }
    val (w, h) = imageW.toFloat() to imageH.toFloat()
    return when (tool) {
        StudioTool.BRUSH -> Stroke.Brush(pts, sw)
        StudioTool.ERASE -> Stroke.Erase(pts, sw)
        // Example: a = (10, 20), b = (50, 80) gives the corners (10, 20), (50, 20), (50, 80), (10,
        // 80).
        StudioTool.RECT -> pts.first().let { a -> pts.last().let { b -> Stroke.Lasso(listOf(a, Offset(b.x, a.y), b, Offset(a.x, b.y))) } }
        // Example: a 1024x1536 image gives the corners (0, 0), (1024, 0), (1024, 1536), (0, 1536),
        // which selects the whole image.
        StudioTool.BUCKET -> Stroke.Lasso(listOf(Offset.Zero, Offset(w, 0f), Offset(w, h), Offset(0f, h)))
        StudioTool.LASSO, StudioTool.POLY -> Stroke.Lasso(pts)
    }
}

/** 画出已有笔画与拖动中的预览：图像坐标按当前缩放与平移换到视图，笔宽随之缩放。 */
private fun drawRegionStrokes(
    strokes: List<Stroke>, tool: StudioTool, sw: Float, imageW: Int, imageH: Int,
    live: MutableState<List<Stroke>>, zoom: MutableFloatState, pan: MutableState<Offset>, scope: DrawScope,
) = with(scope) {
    // Example: a 500x600 view and a 1000x1000 image give min(0.5, 0.6) = 0.5. At zoom 2 that is
    // 1.0, so a 60 px brush draws 60 px wide. With zero image size the scale is 1.
    val viewSize = Size(size.width, size.height)
    val widthScale = if (imageW > 0 && imageH > 0) minOf(size.width / imageW, size.height / imageH) * zoom.floatValue else 1f
    // The preview strokes come after the committed ones, so they are drawn on top.
    for (stroke in strokes + live.value) {
        val pts = stroke.points.map { toViewPoint(it, viewSize, imageW, imageH, zoom.floatValue, pan.value) }
        if (pts.isEmpty()) continue
        // The path is built open, and only lassos close it.
        val path = Path().apply { moveTo(pts[0].x, pts[0].y); pts.drop(1).forEach { lineTo(it.x, it.y) } }
        when (stroke) {
            is Stroke.Lasso -> {
                // Lassos get a 35% black fill plus a 2 px outline, and the outline width does not
                // follow zoom.
                path.close()
                drawPath(path, Color.Black.copy(alpha = 0.35f))
                drawPath(path, Color.Black.copy(alpha = 0.9f), style = DrawStroke(width = 2f))
            }
            is Stroke.Brush, is Stroke.Erase -> {
                // 单点也画一小段，圆头笔帽才会留下圆点。
                if (pts.size == 1) path.lineTo(pts[0].x + 0.01f, pts[0].y)
                // Erase is the only other type that reaches this branch.
                val width = if (stroke is Stroke.Brush) stroke.width else (stroke as Stroke.Erase).width
                // Erase is drawn in translucent white over the brush marks, so the preview shows
                // the erased areas.
                drawPath(
                    path,
                    if (stroke is Stroke.Erase) Color.White.copy(alpha = 0.85f) else Color.Black.copy(alpha = 0.45f),
                    style = DrawStroke(width = width * widthScale, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
            }
        }
    }
}

/**
 * Draws only the strokes, with no base image. The bytes are decoded just to learn the image size
 * for the coordinate mapping.
 */
@Composable
private fun RegionCanvas(
    imageBytes: ByteArray?,
    tool: StudioTool,
    brushSize: Float,
    shapes: List<Stroke>,
    modifier: Modifier = Modifier,
) {
    // The decode runs during composition, and again only when the bytes change. Bytes that cannot
    // be decoded give null, and runCatching turns an exception into null too.
    val bitmap by remember(imageBytes) {
        mutableStateOf(
            imageBytes?.let { bytes ->
                runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }.getOrNull()
            }
        )
    }

    // Without a bitmap both sizes are 0, which makes the width scale below fall back to 1.
    val imgW = bitmap?.width ?: 0
    val imgH = bitmap?.height ?: 0

    // Points of a stroke in progress. When non-empty they are drawn as an extra stroke after the
    // given shapes.
    var livePoints by remember { mutableStateOf<List<Offset>>(emptyList()) }

    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }

    Box(modifier = modifier.onSizeChanged { canvasSize = it }) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val viewSize = Size(size.width, size.height)
            // The stroke being drawn right now is shown on top of the committed ones.
            val allStrokes = if (livePoints.isNotEmpty()) {
                // LASSO, POLY, BUCKET and RECT all preview as a lasso through the raw points.
                // Brush and erase use brushSize.
                shapes + when (tool) {
                    StudioTool.LASSO, StudioTool.POLY, StudioTool.BUCKET, StudioTool.RECT -> Stroke.Lasso(livePoints)
                    StudioTool.BRUSH -> Stroke.Brush(livePoints, brushSize)
                    StudioTool.ERASE -> Stroke.Erase(livePoints, brushSize)
                }
            } else {
                shapes
            }
            // Stroke widths are stored in image pixels; convert them to view pixels.
            val widthScale = if (imgW > 0 && imgH > 0) {
                // Example: a 400x400 view and an 800x1600 image give min(0.5, 0.25) = 0.25. At
                // scale 2 that is 0.5.
                minOf(viewSize.width / imgW, viewSize.height / imgH) * scale
            } else {
                1f
            }
            for (stroke in allStrokes) {
                val pts = stroke.points.map { toViewPoint(it, viewSize, imgW, imgH, scale, offset) }
                if (pts.isEmpty()) continue
                when (stroke) {
                    is Stroke.Lasso -> {
                        val path = Path()
                        // NonZero fill fills self-crossing lassos completely.
                        path.fillType = PathFillType.NonZero
                        path.moveTo(pts[0].x, pts[0].y)
                        for (p in pts.drop(1)) path.lineTo(p.x, p.y)
                        path.close()
                        drawPath(path, Color.Black.copy(alpha = 0.35f))
                        drawPath(path, Color.Black.copy(alpha = 0.9f), style = DrawStroke(width = 2f))
                    }
                    is Stroke.Brush, is Stroke.Erase -> {
                        val width = if (stroke is Stroke.Brush) stroke.width else (stroke as Stroke.Erase).width
                        val strokeWidth = width * widthScale
                        val path = Path()
                        path.moveTo(pts[0].x, pts[0].y)
                        for (p in pts.drop(1)) path.lineTo(p.x, p.y)
                        // A single point still needs a segment so the round cap draws a dot.
                        if (pts.size == 1) path.lineTo(pts[0].x + 0.01f, pts[0].y)
                        drawPath(
                            path,
                            color = if (stroke is Stroke.Erase) {
                                Color.White.copy(alpha = 0.85f)
                            } else {
                                Color.Black.copy(alpha = 0.45f)
                            },
                            style = DrawStroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun GeneratingOverlay(sinceMs: Long, compact: Boolean) {
    // Forwards to GeneratingOverlayV2, whose second parameter is named drawing.
    GeneratingOverlayV2(sinceMs, compact)
}

@Composable
private fun FailCard(
    view: FailView,
    message: String,
    onRetry: () -> Unit,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // onEdit becomes onRevise and onDismiss becomes onDelete in FailCardV2.
    FailCardV2(view, message, onRetry, onEdit, onDismiss, modifier)
}

@Composable
internal fun VersionCell(slot: VersionSlot, selected: Boolean, onClick: () -> Unit) {
    // Forwards unchanged to VersionCellV2.
    VersionCellV2(slot, selected, onClick)
}

@Composable
private fun ToolCell(
    labelRes: Int,
    selected: Boolean,
    enabled: Boolean,
    asButton: Boolean = false,
    onClick: () -> Unit,
) {
    // asButton draws a plain small button and ignores selected. Otherwise a key shows the selected
    // state.
    if (asButton) {
        NnButton(
            stringResource(labelRes),
            onClick,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
            enabled = enabled,
        )
    } else {
        NnKey(
            text = stringResource(labelRes),
            onClick = onClick,
            selected = selected,
            small = true,
            enabled = enabled,
        )
    }
}

@Composable
private fun StudioInput(
    input: String,
    hasStrokes: Boolean,
    hasAnchor: Boolean,
    enabled: Boolean,
    focusRequester: FocusRequester,
    onInput: (String) -> Unit,
    onSubmit: () -> Unit,
    onReplace: (String) -> Unit,
) {
    // onReplace is wired as onChipClick, so a chip replaces the whole input with its phrase.
    StudioInputV2(input, hasStrokes, hasAnchor, enabled, focusRequester, onInput, onSubmit, onReplace)
}

@Composable
private fun StudioPill(text: String, primary: Boolean, onClick: () -> Unit) {
    // primary chooses the filled variant. Both pills are medium size.
    NnButton(
        text,
        onClick,
        variant = if (primary) NnButtonVariant.Primary else NnButtonVariant.Secondary,
        size = NnButtonSize.Md,
    )
}

@Composable
private fun ErrorBar(error: Pair<String, String>, onDismiss: () -> Unit) {
    // error.first is a code. Four known codes map to localized strings, and any other code shows
    // error.second as it is.
    val text = when (error.first) {
        "tooSmall" -> stringResource(R.string.studio_region_too_small)
        "drawBusy" -> stringResource(R.string.studio_busy)
        "mediaQuota" -> stringResource(R.string.studio_media_quota)
        "notLeaf" -> stringResource(R.string.studio_not_leaf)
        else -> error.second
    }
    // Outer padding comes before clip and background, and inner padding after the click, so the
    // tinted, tappable box sits inset from the page edge.
    Text(
        text,
        Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related).fillMaxWidth()
            .clip(RoundedCornerShape(nnRadius.sm))
            .background(NnTheme.colors.dangerSoft)
            .clickable(onClick = onDismiss)
            .padding(horizontal = nnSpace.group, vertical = nnSpace.related),
        color = NnTheme.colors.dangerFg,
        style = nnType.bodySm
    )
}

@Composable
private fun LocalImage(path: String?, modifier: Modifier, contentScale: ContentScale) {
    // Keyed on path, so a new path starts blank rather than showing the previous image.
    val bmp = remember(path) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(path) {
        // A null path clears the image and stops. Otherwise decoding runs on Dispatchers.IO, and a
        // null result leaves nothing drawn.
        val src = path ?: run { bmp.value = null; return@LaunchedEffect }
        bmp.value = withContext(Dispatchers.IO) { LocalImageDecoder(src).decode() }
    }
    bmp.value?.let { Image(it, null, modifier, contentScale = contentScale) }
}



/** 相对时间标签：今天 / 昨天 / N 天前 / M 月 d 日。 */
private fun relativeDay(ms: Long): String {
    // Counts whole 24-hour blocks, not calendar days. Example: at 08:00, a work saved at 23:00 the
    // night before is 9 h old, so 0, which gives "今天". 36 h gives 1. 2 to 6 days give "N 天前". A
    // future time is negative and also gives "今天". 7 or more uses the device locale's date format.
    val daysAgo = ((System.currentTimeMillis() - ms) / 86_400_000L).toInt()
    return when {
        daysAgo <= 0 -> "今天"; daysAgo == 1 -> "昨天"; daysAgo < 7 -> "${daysAgo} 天前"
        else -> java.text.SimpleDateFormat("M 月 d 日", java.util.Locale.getDefault()).format(java.util.Date(ms))
    }
}

// Activation bar: onboarding title and body, the main button, and either the
// held-state row or the waiting caption.
@Composable
private fun StudioActivationBarV2(
    expired: Boolean,
    args: DrawArgs?,
    onClick: () -> Unit,
    onRelease: () -> Unit,
) {
    // expired changes only the body text, and args chooses the lower row.
    val colors = NnTheme.colors
    // 引导卡：左文案 + 右主按钮；有 held 时在下方接一行
    // （截断 prompt + 松开按钮），否则显示等待提示。
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
            .fillMaxWidth()
            .nnCardSurface()
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.workbench_onboard_title),
                    color = colors.ink1,
                    style = nnType.titleCard,
                )
                // Expired activation gets its own body. Otherwise the second gate line is reused.
                Text(
                    text = stringResource(
                        if (expired) R.string.workbench_onboard_expired_body
                        else R.string.studio_gate_l2,
                    ),
                    color = colors.ink2,
                    style = nnType.bodySm,
                )
            }
            Spacer(Modifier.width(nnSpace.group))
            NnButton(
                text = stringResource(R.string.workbench_onboard_button),
                onClick = onClick,
                size = NnButtonSize.Md,
            )
        }
        // With a held draw, its prompt is cut to one line with an ellipsis next to the release
        // button. Without one, the waiting caption shows.
        if (args != null) {
            // Held state: card only shows held · "prompt" (truncated) + release.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.studio_held_line, args.prompt),
                    color = colors.ink1,
                    style = nnType.bodySm,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(nnSpace.related))
                NnButton(
                    text = stringResource(R.string.workbench_held_release),
                    onClick = onRelease,
                    variant = NnButtonVariant.Secondary,
                    size = NnButtonSize.Sm,
                )
            }
        } else {
            Text(
                text = stringResource(R.string.workbench_onboard_waiting),
                color = colors.ink3,
                style = nnType.caption,
            )
        }
    }
}

@Composable
private fun WorkTileV2(summary: WorkSummary, thumb: String?, onClick: () -> Unit) {
    val c = NnTheme.colors
    // Tile: card surface, xs corners, related padding; square Crop thumbnail, then title + meta caption.
    Column(
        Modifier
            .nnCardSurface()
            .clickable(onClick = onClick)
            .padding(nnSpace.related),
        verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(nnRadius.xs))
                .background(c.sunken),
        ) {
            // A null thumb leaves the square sunken box empty.
            LocalImage(thumb, Modifier.fillMaxSize(), ContentScale.Crop)
        }
        Text(
            summary.title,
            color = c.ink1,
            style = nnType.body,
            maxLines = 1,
            modifier = Modifier.padding(start = nnSpace.tight, top = nnSpace.tight, end = nnSpace.tight),
        )
        // updatedAt must be epoch milliseconds, because relativeDay subtracts it from
        // System.currentTimeMillis.
        Text(
            stringResource(R.string.studio_work_meta, summary.count, relativeDay(summary.updatedAt)),
            color = c.ink3,
            style = nnType.caption.tnum,
            modifier = Modifier.padding(start = nnSpace.tight, end = nnSpace.tight, bottom = nnSpace.tight),
        )
    }
}

// 闸口卡：标题 + 说明行 + 可选附注 + 整宽按钮，外层可纵向滚动。
@Composable
private fun StudioGateCardV2(title: String, lines: List<String>, attached: String?, actionLabel: String, onAction: () -> Unit) {
    val c = NnTheme.colors
    // The outer column scrolls, so a long gate card stays reachable on short screens.
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
    ) {
        Column(
            Modifier.fillMaxWidth().nnCardSurface().padding(NnComponent.Card.padding),
            verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            Text(title, color = c.ink1, style = nnType.titleCard)
            lines.forEach { Text(it, color = c.ink2, style = nnType.bodySm) }
            // The note shows only when attached is non-null, with extra top padding.
            attached?.let { Text(it, color = c.ink3, style = nnType.caption, modifier = Modifier.padding(top = nnSpace.tight)) }
            // The action button takes the full width below the text.
            NnButton(actionLabel, onAction, Modifier.padding(top = nnSpace.related).fillMaxWidth())
        }
    }
}

// A version cell: a rounded, clickable column with a thumbnail or status
// box on top and a label beneath it.
@Composable
private fun VersionCellV2(slot: VersionSlot, selected: Boolean, onClick: () -> Unit) {
    val c = NnTheme.colors
    val cellShape = RoundedCornerShape(nnRadius.sm)
    // A slot counts as failed only when it has a pending entry with a failure message.
    val failed = slot.pending?.failed != null
    Column(
        modifier = Modifier
            .width(60.dp)
            .clip(RoundedCornerShape(nnRadius.sm))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(cellShape)
                .background(if (failed) c.dangerSoft else c.sunken)
                .then(
                    when {
                        // Failure outranks selection, so a selected failed cell keeps the danger
                        // border.
                        failed -> Modifier.border(2.dp, c.dangerFill, cellShape)
                        selected -> Modifier.border(2.dp, c.ink1, cellShape)
                        else -> Modifier
                    }
                ),
            contentAlignment = Alignment.Center,
        ) {
            // An item image is shown first, then the failure mark. A slot with neither shows a
            // spinner.
            when {
                slot.item != null -> LocalImage(
                    slot.item.localPath, Modifier.fillMaxSize(), ContentScale.Crop,
                )
                failed -> Text("!", color = c.dangerFg, style = nnType.titleCard)
                else -> CircularProgressIndicator(
                    modifier = Modifier.size(16.dp), color = c.ink2, strokeWidth = 1.5.dp,
                )
            }
        }
        // Example: label "v3" with parentLabel "v1" shows "v3 ↳v1". Without a parent only the
        // label shows.
        Text(
            text = slot.parentLabel?.let { "${slot.label} ↳$it" } ?: slot.label,
            color = if (selected) c.ink1 else c.ink3,
            maxLines = 1,
            style = nnType.caption.tnum,
        )
    }
}

/*
 * The StudioInputV2 composable draws the text field, its placeholder, the submit button and the chip row.
 */

@Composable
private fun StudioInputV2(
    text: String,
    hasRegion: Boolean,
    hasBase: Boolean,
    enabled: Boolean,
    focusRequester: FocusRequester,
    onTextChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onChipClick: (String) -> Unit,
) {
    val colors = NnTheme.colors
    // Set from the field's focus changes, and it makes the composer card emphasized while focused.
    val composerFocused = remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .nnComposerCard(emphasized = composerFocused.value)
                .padding(
                    start = NnComponent.Composer.paddingX,
                    top = nnSpace.related,
                    end = nnSpace.related,
                    bottom = nnSpace.related,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            // Plain BasicTextField; the placeholder is drawn in its decoration box while the text is empty.
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.weight(1f).focusRequester(focusRequester).onFocusChanged { composerFocused.value = it.isFocused },
                enabled = enabled,
                singleLine = false,
                textStyle = nnType.body.copy(
                    color = colors.ink1,
                    fontSize = NnComponent.Composer.inputSize,
                    lineHeight = NnComponent.Composer.inputLineHeight,
                ),
                cursorBrush = SolidColor(colors.ink1),
                decorationBox = { inner ->
                    if (text.isEmpty()) Text(
                        text = stringResource(
                            when {
                                // With no base image the new-work hint wins. Otherwise drawn
                                // strokes choose the region hint over the whole-image hint.
                                !hasBase -> R.string.studio_placeholder_new
                                hasRegion -> R.string.studio_placeholder_region
                                else -> R.string.studio_placeholder_whole
                            }
                        ),
                        style = nnType.body.copy(
                            fontSize = NnComponent.Composer.inputSize,
                            lineHeight = NnComponent.Composer.inputLineHeight,
                        ),
                        color = colors.ink3,
                    )
                    inner()
                },
            )
            // Submit stays disabled for blank text or while the field is disabled, so whitespace
            // alone is never sent from here.
            NnSubmitButton(enabled && text.isNotBlank(), false, onSubmit, stringResource(R.string.studio_go))
        }
        // Edit chips: each tap passes its phrase to onChipClick.
        val removeChip = stringResource(R.string.studio_chip_remove)
        val fixChip = stringResource(R.string.studio_chip_fix)
        Row(
            Modifier.padding(top = nnSpace.group),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            // The click lambdas are remembered per callback and phrase, so the keys get the same
            // instance across recompositions.
            val removeAction = remember(onChipClick, removeChip) { { onChipClick(removeChip) } }
            // Both chips need a base image, since they describe edits to one.
            NnKey(text = removeChip, onClick = removeAction, small = true, enabled = enabled && hasBase)
            val fixAction = remember(onChipClick, fixChip) { { onChipClick(fixChip) } }
            NnKey(text = fixChip, onClick = fixAction, small = true, enabled = enabled && hasBase)
        }
    }
}

/** 半透明生成遮罩：spinner + 已等待秒数 + “离开也会继续”的后台化安抚。 */
@Composable
private fun GeneratingOverlayV2(startMillis: Long, drawing: Boolean) {
    val colors = NnTheme.colors
    // Holds the wall-clock time for the elapsed count. It starts at composition time.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // 每秒走动计时（只驱动遮罩文字的 tnum 数字，不影响 surface 其余区域）。
    LaunchedEffect(startMillis) {
        // The loop ticks until the overlay leaves composition, which cancels it. A new startMillis
        // restarts it.
        while (true) {
            delay(1_000)
            now = System.currentTimeMillis()
        }
    }
    // Example: now − start = 4,500 ms gives 4 s. A start time in the future is clamped to 0.
    val elapsed = ((now - startMillis) / 1_000).coerceAtLeast(0)
    val shape = RoundedCornerShape(nnRadius.lg)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.canvas.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .nnElevation1(shape)
                .clip(shape)
                .background(colors.raised)
                .padding(nnSpace.section),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = colors.ink2,
                strokeWidth = 2.dp,
            )
            Text(
                text = if (drawing) stringResource(R.string.studio_drawing, elapsed) else stringResource(R.string.studio_generating, elapsed),
                color = colors.ink1,
                style = nnType.body.tnum,
            )
            Text(
                text = stringResource(R.string.studio_leave_hint),
                color = colors.ink3,
                style = nnType.bodySm,
            )
        }
    }
}

// Failure card shown for a studio run. It lays out the status dot and note text on one row
// and the action buttons on a second row.
@Composable
private fun FailCardV2(
    view: FailView,
    message: String,
    onRetry: () -> Unit,
    onRevise: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier,
) {
    // Two rows: the note with a red dot, then buttons aligned to the end.
    val colors = NnTheme.colors
    val shape = RoundedCornerShape(nnRadius.md)
    Column(
        modifier
            .fillMaxWidth()
            .padding(nnSpace.related)
            .nnElevation1(shape)
            .clip(shape)
            .background(colors.raised)
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.group),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            Box(Modifier.size(NnComponent.Answer.dot).clip(CircleShape).background(colors.dangerFill))
            Text(
                when (view.note) {
                    FailNote.INTERRUPTED -> stringResource(R.string.studio_interrupted)
                    FailNote.CONTENT_OUTPUT -> stringResource(R.string.studio_fail_content_output)
                    FailNote.CONTENT_INPUT -> stringResource(R.string.studio_fail_content_input)
                    FailNote.CONTENT -> stringResource(R.string.studio_fail_content)
                    FailNote.CREDITS -> stringResource(R.string.studio_fail_credits)
                    FailNote.RATE_LIMITED -> stringResource(R.string.studio_fail_rate_limited)
                    FailNote.TIMEOUT -> stringResource(R.string.studio_fail_timeout)
                    FailNote.AUTH -> stringResource(R.string.studio_fail_auth)
                    FailNote.UPSTREAM -> stringResource(R.string.studio_fail_upstream)
                    // Only the generic case shows the raw message.
                    FailNote.MESSAGE -> stringResource(R.string.studio_fail_generic, message)
                },
                color = colors.ink1,
                style = nnType.bodySm,
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related, Alignment.End),
        ) {
            NnButton(stringResource(R.string.studio_delete_version), onDelete, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
            // When retry is not offered, revise becomes the primary action.
            NnButton(
                stringResource(R.string.studio_revise),
                onRevise,
                variant = if (view.canRetry) NnButtonVariant.Secondary else NnButtonVariant.Primary,
                size = NnButtonSize.Sm,
            )
            // Retry is added only when view.canRetry allows it.
            if (view.canRetry) NnButton(stringResource(R.string.studio_retry), onRetry, size = NnButtonSize.Sm)
        }
    }
}

@Composable
private fun NewWorkSheetV2(
    initialText: String,
    onClose: () -> Unit,
    onGo: (prompt: String, size: String, count: Int) -> Unit,
) {
    val c = NnTheme.colors
    // The prompt is seeded once from initialText. The sheet is removed from composition when
    // closed, so each opening seeds it again.
    var prompt by remember { mutableStateOf(initialText) }
    // A new sheet starts at the square size and a count of one.
    var size by remember { mutableStateOf("1024x1024") }
    var count by remember { mutableStateOf(1) }
    val sheetShape = RoundedCornerShape(nnRadius.lg, nnRadius.lg, 0.dp, 0.dp)
    // 弹层贴底显示，高度封顶为屏高 90%，超出部分在内部滚动。
    val maxSheetHeight = (LocalConfiguration.current.screenHeightDp * 0.9f).dp
    // usePlatformDefaultWidth = false lets the sheet span the full screen width. Tapping outside
    // calls onClose.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The sheet is aligned to the bottom of a full-screen box.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxSheetHeight)
                    .clip(sheetShape)
                    .background(c.raised, sheetShape)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.section),
                verticalArrangement = Arrangement.spacedBy(nnSpace.related),
            ) {
                Text(stringResource(R.string.studio_new_title), style = nnType.titleSection, color = c.ink1)
                NnTextField(
                    value = prompt,
                    onValueChange = { prompt = it },
                    placeholder = stringResource(R.string.studio_placeholder_new),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 96.dp),
                    maxLines = 4,
                )
                Text(stringResource(R.string.studio_size_label), style = nnType.label, color = c.ink3, modifier = Modifier.padding(top = nnSpace.related))
                Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.related), verticalAlignment = Alignment.Top) {
                    // Each label maps to the size string passed to onGo, and the key matching the
                    // current size shows as selected.
                    listOf(
                        R.string.studio_size_square to "1024x1024",
                        R.string.studio_size_portrait to "1024x1536",
                        R.string.studio_size_landscape to "1536x1024",
                    ).forEach { (labelRes, value) ->
                        NnKey(text = stringResource(labelRes), onClick = { size = value }, selected = size == value)
                    }
                }
                Text(stringResource(R.string.studio_count_label), style = nnType.label, color = c.ink3, modifier = Modifier.padding(top = nnSpace.related))
                Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.related), verticalAlignment = Alignment.Top) {
                    // Only counts of 1 and 2 are offered.
                    NnKey(text = stringResource(R.string.studio_count_1), onClick = { count = 1 }, selected = count == 1)
                    NnKey(text = stringResource(R.string.studio_count_2), onClick = { count = 2 }, selected = count == 2)
                }
                Text(stringResource(R.string.studio_cost), style = nnType.bodySm, color = c.ink3, modifier = Modifier.padding(top = nnSpace.related))
                // The prompt is trimmed before it is sent. The button needs non-blank text, so the
                // trimmed prompt is never empty.
                NnButton(
                    text = stringResource(R.string.studio_go),
                    onClick = { onGo(prompt.trim(), size, count) },
                    modifier = Modifier
                        .padding(top = nnSpace.related)
                        .fillMaxWidth(),
                    variant = NnButtonVariant.Primary,
                    enabled = prompt.isNotBlank(),
                )
            }
        }
    }
}

// Small helpers that read and write the state holders used by the studio composables.

private fun readSheetText(value: MutableState<String>): String = value.value
private fun readSheetSecondText(value: MutableState<String>): String = value.value
private fun readSheetCount(value: MutableState<Int>): Int = value.value
private fun writeSheetCount(state: MutableState<Int>, value: Int) { state.value = value }
private fun readUiState(value: State<StudioUiState>): StudioUiState = value.value
private fun writeWorksText(state: MutableState<String>, value: String) { state.value = value }
/**
 * writeStrokes and writeEditorText are called by submitEdit and retryPendingVersion above.
 */
private fun writeStrokes(state: MutableState<List<Stroke>>, value: List<Stroke>) { state.value = value }
private fun writeTool(state: MutableState<StudioTool>, value: StudioTool) { state.value = value }
private fun writeEditorText(state: MutableState<String>, value: String) { state.value = value }
private fun writeRegionBitmap(state: MutableState<ImageBitmap?>, value: ImageBitmap?) { state.value = value }
private fun writeRegionFloat(state: MutableFloatState, value: Float) { state.floatValue = value }
private fun writeRegionOffsets(state: MutableState<List<Offset>>, value: List<Offset>) { state.value = value }
private fun writeLocalBitmap(state: MutableState<ImageBitmap?>, value: ImageBitmap?) { state.value = value }
private fun writeSheetText(state: MutableState<String>, value: String) { state.value = value }
private fun writeSheetSecondText(state: MutableState<String>, value: String) { state.value = value }
