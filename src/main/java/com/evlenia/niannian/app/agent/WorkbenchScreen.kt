/*
 * Renders the workbench tab in Jetpack Compose from the state that AgentViewModel exposes. When
 * signed out it shows only an intro card. When signed in it stacks a status line, an activation
 * card, notice and error banners, the card stream, link-retrieve rows, the head of the approval
 * queue and the input row. Picked or captured files are copied into cacheDir/workbench-out,
 * confirmed in a dialog and then staged on the model, and sending hands the draft plus the staged
 * files to model.deliver. Retrieved files are copied into cacheDir/workbench-share and handed to
 * other apps through a FileProvider content URI. Screen-local state (the draft, the pending
 * confirm file, the camera path and the dialog flags) lives in Compose state, and the model is
 * told to enter or pause as the lifecycle changes.
 */
package com.evlenia.niannian.app.agent

import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlenia.niannian.app.MainTab
import com.evlenia.niannian.app.MainTopBar
import com.evlenia.niannian.app.PickImageCompat
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.TakePictureTo
import com.evlenia.niannian.app.createCameraFile
import com.evlenia.niannian.app.hasCameraApp
import com.evlenia.niannian.app.ui.AiCircleIconButton
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.io.File
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evlenia.niannian.app.createCameraTarget
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.mutableStateMapOf
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.produceState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.evlenia.niannian.app.ImageViewerDialog
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.theme.nnRadius
import kotlin.text.takeLast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Intent
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.evlenia.niannian.app.attachmentDisplayName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import kotlin.comparisons.minOf
import com.evlenia.niannian.app.ui.nnDashedOutline
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.style.TextAlign
import com.evlenia.niannian.app.ui.NnKey
import androidx.compose.foundation.horizontalScroll
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import com.evlenia.niannian.app.ui.NnSeedMark
import com.evlenia.niannian.app.ui.rememberNnPulse
import com.evlenia.niannian.app.kbAccepts
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.tnum
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.theme.NnLine
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.AttachFileState
import com.evlenia.niannian.app.AttachPanel
import com.evlenia.niannian.app.AttachToggleButton
import com.evlenia.niannian.app.ui.nnComposerCard

/** 命令预览折叠显示的行数。 */
private const val COMMAND_PREVIEW_LINES = 2

/**
 * Delay in milliseconds that StatusRow waits in one connection state before showing its text.
 * FAILED never waits, and LIVE and WARM never show text, so the delay only matters for the
 * remaining states.
 */
private const val SLOW_STATE_MS = 1500L

/** 工作台单个上传文件的大小上限（20 MiB）。 */
private const val WORKBENCH_UPLOAD_MAX = 20L * 1024 * 1024

/** 引导页的示例任务（标签 + 一键填入的问题；第三项标记是否需要附件）。 */
private val WORKBENCH_EXAMPLES = listOf(
    WorkbenchExample(
        R.string.workbench_guide_eg_sheet_label,
        R.string.workbench_guide_eg_sheet_fill,
        true,
    ),
    WorkbenchExample(
        R.string.workbench_guide_eg_plan_label,
        R.string.workbench_guide_eg_plan_fill,
    ),
    WorkbenchExample(
        R.string.workbench_guide_eg_copy_label,
        R.string.workbench_guide_eg_copy_fill,
    ),
    WorkbenchExample(
        R.string.workbench_guide_eg_research_label,
        R.string.workbench_guide_eg_research_fill,
    ),
)

/**
 * 工作台 —— 顶层 tab：agent 事件的卡片流、审批面板、附件确认与输入栏。
 * 未登录时只显示引导卡。
 */
@Composable
fun WorkbenchScreen(
    onOpenDrawer: () -> Unit,
    onNavigateTab: (MainTab) -> Unit,
    onHome: () -> Unit = {},
    signedIn: Boolean,
    onLogin: () -> Unit,
    /** 交接：把整理好的问题 + 文件发给 agent。null=普通进入。 */
    handoff: WorkbenchHandoff? = null,
    onHandoffConsumed: () -> Unit = {},
    model: AgentViewModel = viewModel(),
) {
    val colors = NnTheme.colors
    // Each new WorkbenchUiState from the model recomposes the whole screen. Everything below reads
    // this one snapshot, so the flags tested in one pass (connState, turnRunning, delivering,
    // auth) are consistent with each other.
    val state by model.state.collectAsState()

    // composerFill 合入输入框：放在已有文字之前，不覆盖（用户可能已敲了字）。
    val composerFill = state.composerFill
    // The draft is plain remember state. Three things write it: the composer fill effect, the
    // example and suggestion callbacks, and the send callback, which clears it.
    var input by remember { mutableStateOf("") }
    // The effect is keyed on the fill value, so it reruns only when composerFill changes. For
    // example, a draft of "abc" and a fill of "Q" become "Q\nabc", and an empty or blank draft is
    // replaced by "Q". The same fill arriving twice in a row is merged only if composerFill
    // changed in between.
    LaunchedEffect(composerFill) {
        val fill = composerFill ?: return@LaunchedEffect
        input = if (input.isBlank()) fill else fill + "\n" + input
        model.consumeComposerFill()
    }
    // 进入 / 恢复时 enterScreen，暂停时 pauseScreen。
    val lifecycleOwner = LocalLifecycleOwner.current
    // enterScreen runs once when the effect starts and again on every ON_RESUME, so the model may
    // see it twice when the screen enters and then resumes. onDispose removes the observer and
    // also calls pauseScreen, so leaving the composition pauses the model even without an ON_PAUSE
    // event.
    DisposableEffect(lifecycleOwner) {
        model.enterScreen()
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> model.enterScreen()
                Lifecycle.Event.ON_PAUSE -> model.pauseScreen()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            model.pauseScreen()
        }
    }

    // 交接：在线、空闲、未在投递且 auth 就绪时投递一次，随后清空；否则先攒着等。
    var pendingHandoff by remember { mutableStateOf(handoff) }
    // A null auth counts as ready, as does the literal "ready". Any other value holds the handoff
    // back.
    val authReady = state.auth == null || state.auth == "ready"
    // The effect is keyed on the held handoff and on all four gating values, so a handoff that
    // could not be delivered is retried each time any of them changes. For example, with connState
    // "connecting" nothing happens; once it turns "LIVE" while no turn is running and nothing is
    // delivering, the handoff is sent.
    LaunchedEffect(pendingHandoff, state.connState, state.turnRunning, state.delivering, state.auth) {
        val h = pendingHandoff ?: return@LaunchedEffect
        val deliverable =
            state.connState == "LIVE" && !state.turnRunning && !state.delivering && authReady
        if (deliverable) {
            // The third argument is the clearStage flag that onSend passes as true. Here it is
            // false, so files already staged by the user stay staged.
            model.deliver(h.question, h.files, false)
            // Clearing the held handoff before notifying the caller makes the next run of this
            // effect return at once. pendingHandoff is seeded from the handoff parameter only on
            // first composition, so later values of that parameter do not replace it.
            pendingHandoff = null
            onHandoffConsumed()
        }
    }

    val context = LocalContext.current
    // 待确认上传的文件（确认弹窗显示期间非空）。
    var confirmFile by remember { mutableStateOf<HandoffFile?>(null) }
    // Whether the attach panel under the input row is open. InputRowV2 closes it on back press,
    // when delivery starts, when the text field gains focus and before each picker opens.
    var attachOpen by remember { mutableStateOf(false) }
    // 需要附件的示例：选完文件并确认后填入输入框的问题。
    var pendingSheetFill by remember { mutableStateOf<String?>(null) }

    // importToWorkspace returns the staged file or null. A file opens the confirm dialog. Null
    // drops any pending example question, so a failed import never fills the composer later.
    val onImport: (WorkbenchImport) -> Unit = remember(model, context) {
        { imported ->
            val file = model.importToWorkspace(imported, context)
            if (file != null) {
                confirmFile = file
            } else {
                pendingSheetFill = null
            }
        }
    }
    // 输入栏「附加」→ 选文件 / 选图片；读入后进入确认弹窗。
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) {
            // A cancelled document pick also abandons the example flow that may have started it,
            // so the remembered question is dropped.
            pendingSheetFill = null
            return@rememberLauncherForActivityResult
        }
        // Both pickers feed importWorkbenchFile, which copies the content into the cache with the
        // 20 MiB limit, and the result goes through onImport.
        onImport(importWorkbenchFile(context, uri))
    }
    // A cancelled image pick leaves pendingSheetFill alone, because only the document picker is
    // started by the example flow.
    val pickImage = rememberLauncherForActivityResult(PickImageCompat()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        onImport(importWorkbenchFile(context, uri))
    }
    // 拍照：目标文件路径暂存在 cameraFile，拍完后进入确认弹窗。
    var cameraFile by rememberSaveable { mutableStateOf<String?>(null) }
    // Checked once and kept for as long as this composable stays in the composition. It decides
    // whether the attach panel offers the camera.
    val hasCamera = remember { hasCameraApp(context) }
    // cameraFile is rememberSaveable, so the target path survives activity recreation while the
    // camera app is in front. It is read and cleared before saved is checked, so a path is never
    // reused for a later capture. If importCapture yields null, the dialog simply stays hidden.
    val takePicture = rememberLauncherForActivityResult(TakePictureTo()) { saved ->
        val path = cameraFile
        cameraFile = null
        if (saved && path != null) {
            confirmFile = model.importCapture(File(path), context)
        }
    }

    // The confirm dialog is shown only while confirmFile is non-null. Setting the value back to
    // null, in either button or on dismiss, closes it.
    confirmFile?.let { f ->
        // 取消：删掉已落地的文件并清掉待填问题。
        val discard = {
            runCatching { File(f.path).delete() }
            confirmFile = null
            pendingSheetFill = null
        }
        // Confirming stages the file on the model and then replaces the whole draft with any
        // remembered example question, rather than merging it. Cancelling or dismissing deletes
        // the copied file; runCatching swallows a failed delete.
        AlertDialog(
            onDismissRequest = discard,
            confirmButton = {
                AiDialogButton(
                    text = stringResource(R.string.workbench_attach_confirm_go),
                    onClick = {
                        confirmFile = null
                        model.stageFile(f)
                        pendingSheetFill?.let { input = it }
                        pendingSheetFill = null
                    },
                )
            },
            dismissButton = {
                AiDialogButton(
                    text = stringResource(R.string.cancel),
                    onClick = discard,
                )
            },
            title = { Text(stringResource(R.string.workbench_attach_confirm_title)) },
            text = {
                Text(
                    stringResource(
                        R.string.workbench_attach_confirm_body,
                        f.name,
                        Formatter.formatShortFileSize(context, f.sizeBytes),
                    ),
                )
            },
        )
    }

    /** 顶栏菜单是否展开。 */
    var showMenu by remember { mutableStateOf(false) }
    /** 重置确认弹窗。 */
    var showReset by remember { mutableStateOf(false) }
    /** 隐私说明弹窗。 */
    var showPrivacy by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.canvas)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
    ) {
        // The overflow menu is supplied only when signed in. Otherwise endContent is null and the
        // top bar gets no end content.
        MainTopBar(
            selected = MainTab.WORK,
            onSelect = onNavigateTab,
            onOpenDrawer = onOpenDrawer,
            endContent = if (signedIn) {
                {
                    Box {
                        AiCircleIconButton(
                            onClick = { showMenu = true },
                            contentDescription = stringResource(R.string.workbench_menu),
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_more),
                                contentDescription = null,
                                tint = colors.ink3,
                                modifier = Modifier.padding(nnSpace.group),
                            )
                        }
                        // Each menu item collapses the menu before it raises its dialog flag, so
                        // the menu and the dialog are never shown together.
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.workbench_menu_privacy)) },
                                onClick = {
                                    showMenu = false
                                    showPrivacy = true
                                },
                            )
                            // The reset entry is drawn in the danger colour and only opens a
                            // confirmation; nothing is reset until that dialog is confirmed.
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.workbench_menu_reset), color = colors.dangerFg) },
                                onClick = {
                                    showMenu = false
                                    showReset = true
                                },
                            )
                        }
                    }
                }
            } else {
                null
            },
        )

        // Confirming closes the dialog first and then asks the model to reset the workspace. While
        // the model reports resetting, a caption appears further down.
        if (showReset) {
            AlertDialog(
                onDismissRequest = { showReset = false },
                confirmButton = {
                    AiDialogButton(
                        text = stringResource(R.string.workbench_reset_confirm_go),
                        onClick = { showReset = false; model.resetWorkspace() },
                        primary = true,
                    )
                },
                dismissButton = {
                    AiDialogButton(
                        text = stringResource(R.string.cancel),
                        onClick = { showReset = false },
                    )
                },
                title = { Text(stringResource(R.string.workbench_reset_confirm_title)) },
                text = { Text(stringResource(R.string.workbench_reset_confirm_body)) },
            )
        }

        // This one dialog is opened from the overflow menu, the onboarding card and the signed-out
        // intro card, all through the same flag.
        if (showPrivacy) {
            AlertDialog(
                onDismissRequest = { showPrivacy = false },
                confirmButton = {
                    AiDialogButton(
                        text = stringResource(R.string.whats_new_ok),
                        onClick = { showPrivacy = false },
                    )
                },
                title = { Text(stringResource(R.string.workbench_privacy_title)) },
                text = { Text(stringResource(R.string.workbench_privacy_body)) },
            )
        }

        // 未登录时整块换成引导卡（占满主区），不显示工作台其余部分。
        if (!signedIn) {
            // The intro card takes all the remaining height through weight(1f).
            WorkbenchIntroCard(onSignIn = onLogin, onPrivacy = { showPrivacy = true }, modifier = Modifier.weight(1f))
            // Leaving the Column early skips everything below. The reset and privacy dialogs are
            // composed above this point, so the intro card's privacy button still works while
            // signed out.
            return@Column
        }

        // 连接状态行。
        StatusRow(
            connState = state.connState,
        )

        // 重置中提示。
        if (state.resetting) {
            // Shown for as long as the model reports resetting. It does not block the rest of the
            // screen.
            Text(
                text = stringResource(R.string.workbench_resetting),
                color = colors.ink3,
                modifier = Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.s1),
                style = nnType.caption,
            )
        }

        // 需要激活时显示激活卡片。
        if (agentNeedsActivation(state.auth)) {
            // expired changes only the body text for the "required_expired" auth state. held
            // reflects whether a prompt is waiting in heldPrompt.
            OnboardCard(
                expired = state.auth == "required_expired",
                held = state.heldPrompt != null,
                onActivate = { model.openOnboarding() },
                onPrivacy = { showPrivacy = true },
            )
        }

        // 提示横幅：点击即关闭。
        state.notice?.let { msg ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = nnSize.targetMin)
                    .clickable(
                        onClickLabel = stringResource(R.string.workbench_notice_dismiss),
                        role = Role.Button,
                        onClick = { model.dismissNotice() },
                    )
                    .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.s1),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    text = msg,
                    color = colors.ink3,
                    style = nnType.caption,
                )
            }
        }

        // 出错提示：可点击展开/收起，✕ 手动关闭。
        state.lastError?.let { msg ->
            var expanded by remember(msg) { mutableStateOf(false) }
            // The expanded flag is remembered per message, so every new error starts collapsed.
            // Tapping the row toggles between two lines and the full text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = nnSize.targetMin)
                    .clickable(
                        onClickLabel = stringResource(R.string.workbench_error_expand),
                        role = Role.Button,
                        onClick = { expanded = !expanded },
                    )
                    .padding(start = nnSpace.insetPage),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Collapsed errors reuse the command preview limit of two lines, ending in an
                // ellipsis.
                Text(
                    text = msg,
                    color = colors.dangerFg,
                    maxLines = if (expanded) Int.MAX_VALUE else COMMAND_PREVIEW_LINES,
                    overflow = TextOverflow.Ellipsis,
                    style = nnType.caption,
                    modifier = Modifier.weight(1f).padding(vertical = nnSpace.s1),
                )
                // Dismissing goes through the model, so the row disappears when lastError becomes
                // null in the next state.
                AiCircleIconButton(
                    onClick = { model.dismissError() },
                    contentDescription = stringResource(R.string.workbench_error_dismiss),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        tint = colors.ink3,
                        modifier = Modifier.padding(nnSpace.group),
                    )
                }
            }
        }

        // 主体：卡片流。需要附件的示例先记下问题，再打开文件选择器。
        CardStream(
            state = state,
            onInput = { input = it },
            onPickSheet = { fill ->
                pendingSheetFill = fill
                pickFile.launch("*/*")
            },
            onOpenStudio = onHome,
            modifier = Modifier.weight(1f),
        )

        // 链接取回请求，每条一行。
        for (link in state.linkRequests) {
            // One row for each entry in linkRequests, in list order. retrieving is a membership
            // test and retrieved is the local path, or null before retrieval. Opening goes through
            // model.openLink, while sharing uses the local path directly and does nothing when
            // there is none.
            LinkRetrieveRow(
                link = link,
                retrieving = link in state.retrieving,
                retrieved = state.retrieved[link],
                onRetrieve = { model.retrieveFile(link) },
                onOpen = { model.openLink(link, context) },
                onShare = { state.retrieved[link]?.let { shareRetrieved(context, it) } },
                onSaveKb = { model.saveRetrievedToKb(link) },
                onDismiss = { model.dismissLinkRequest(link) },
            )
        }

        // 审批面板：只显队首，并告知其后还有几条。
        state.approvals.firstOrNull()?.let { req ->
            ApprovalPanel(
                request = req,
                remaining = state.approvals.size - 1,
                onDecision = { d -> onDecision(model, req, d) },
            )
        }

        // 输入栏。
        InputRow(
            input = input,
            onInput = { input = it },
            turnRunning = state.turnRunning,
            staged = state.staged,
            delivering = state.delivering,
            attachOpen = attachOpen,
            onAttachOpenChange = { attachOpen = it },
            hasCamera = hasCamera,
            onPickFile = { pickFile.launch("*/*") },
            onPickImage = {
                pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            onCamera = {
                val target = createCameraFile(context)
                cameraFile = target.path
                takePicture.launch(target)
            },
            onUnstage = { model.unstageFile(it) },
            onInterrupt = { model.interrupt() },
            onSend = { model.deliver(input, state.staged, clearStage = true) { input = "" } },
        )

    }
}

/**
 * Reads the draft held in a MutableState. onSend uses it so that the text sent is the value at
 * click time.
 */
private fun readDraft(state: MutableState<String>): String = state.value

/**
 * Reads the camera target path that onTakePhoto recorded before launching the camera.
 */
private fun readCameraPath(state: MutableState<String?>): String? = state.value

/** Apply the picker result — a staged handoff, or a readable error. */
private fun onImportResult(
    model: AgentViewModel,
    ctx: Context,
    pendingState: MutableState<HandoffFile?>,
    attachSourceState: MutableState<String?>,
    r: WorkbenchImport,
) = when (r) {
    is WorkbenchImport.Ok -> setWorkbenchHandoffFile(pendingState, r.file)
    // Both failure branches first clear the attach source that onAttachRequest recorded. They then
    // report a localized message through stageError.
    WorkbenchImport.TooLarge -> {
        writeAttachSource(attachSourceState, null)
        model.stageError(ctx.getString(R.string.workbench_attach_too_large))
    }
    WorkbenchImport.Failed -> {
        writeAttachSource(attachSourceState, null)
        model.stageError(ctx.getString(R.string.workbench_attach_failed))
    }
}

/** Pick a file: stage its handoff, or clear the pending attach-mode source. */
private fun onPickedFile(
    stageImport: (WorkbenchImport) -> Unit,
    ctx: Context,
    attachSourceState: MutableState<String?>,
    uri: Uri?,
) {
    // A null URI means the pick was cancelled. The recorded attach source is cleared and nothing
    // is imported.
    if (uri == null) {
        writeAttachSource(attachSourceState, null)
        return
    }
    stageImport(importWorkbenchFile(ctx, uri))
}

/** Stage a picked image's handoff; a cancelled pick does nothing. */
private fun onPickedUri(stageImport: (WorkbenchImport) -> Unit, ctx: Context, uri: Uri?) {
    // A cancelled image pick is ignored and leaves the attach source as it was.
    if (uri == null) return
    stageImport(importWorkbenchFile(ctx, uri))
}

/**
 * Camera result: stage the capture recorded in [cameraPathState];
 * no recorded path means there is nothing to do.
 */
private fun onCameraResult(
    ctx: Context,
    model: AgentViewModel,
    cameraPathState: MutableState<String?>,
    pendingState: MutableState<HandoffFile?>,
    saved: Boolean,
) {
    // With no recorded path the function returns without any message, even when saved is true. The
    // path is cleared before staging, so a second result cannot act on the same file.
    val path = readCameraPath(cameraPathState) ?: return
    val target = File(path)
    writeCameraPath(cameraPathState, null)
    // stageWorkbenchCamera makes every decision here: an empty capture gives Failed, more than 20
    // MiB gives TooLarge, and otherwise the file is moved into workbench-out.
    when (val r = stageWorkbenchCamera(ctx, target)) {
        is WorkbenchImport.Ok -> setWorkbenchHandoffFile(pendingState, r.file)
        WorkbenchImport.TooLarge -> model.stageError(ctx.getString(R.string.workbench_attach_too_large))
        // A cancelled capture also comes back as Failed; only report it
        // when the camera said it saved.
        WorkbenchImport.Failed -> if (saved) {
            model.stageError(ctx.getString(R.string.attachment_camera_failed))
        }
    }
}

/** Attach mode: remember which field the picked file fills, then open the picker. */
private fun onAttachRequest(
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    attachSourceState: MutableState<String?>,
    fill: String,
) {
    // The field to fill is recorded before the picker opens, so it is already set when the result
    // callback reads it.
    writeAttachSource(attachSourceState, fill)
    launcher.launch("*/*")
}

/** Open a retrieved file, reporting when no app can show it. */
private fun onOpenRetrieved(
    key: String,
    uiState: State<AgentViewModel.WorkbenchUiState>,
    ctx: Context,
    model: AgentViewModel,
) {
    // Nothing happens when the key has no retrieved local path.
    val localPath = workbenchUiState(uiState).retrieved[key] ?: return
    // openRetrieved returns false both when the file cannot be exposed and when no activity
    // starts, and either case gives the same message.
    if (!openRetrieved(ctx, localPath)) {
        model.stageError(ctx.getString(R.string.workbench_open_failed))
    }
}

/** Share a retrieved file, if it is present. */
private fun onShareRetrieved(
    key: String,
    uiState: State<AgentViewModel.WorkbenchUiState>,
    ctx: Context,
) {
    // Sharing reports nothing when the key has no retrieved path, and shareRetrieved also stays
    // silent on its own failures.
    val localPath = workbenchUiState(uiState).retrieved[key] ?: return
    shareRetrieved(ctx, localPath)
}

/** Send the chosen decision for an approval request. */
private fun onDecision(model: AgentViewModel, request: AgentApprovalRequest, decision: AgentDecision) {
    // The request id and the decision are passed on as their raw JSON strings, without being
    // parsed here.
    model.approve(request.idJson, decision.rawJson)
}

/** Start a camera capture; the target path is kept until the result arrives. */
private fun onTakePhoto(
    ctx: Context,
    model: AgentViewModel,
    cameraPathState: MutableState<String?>,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
) {
    // A null target means no capture file could be prepared, so the user gets the camera error and
    // no launch happens.
    val target = createCameraTarget(ctx)
    if (target == null) {
        model.stageError(ctx.getString(R.string.attachment_camera_failed))
        return
    }
    // The path is written before launching so that the result callback can find it.
    writeCameraPath(cameraPathState, target.file.absolutePath)
    // If the launch throws, for example when no camera activity is available, everything is rolled
    // back: the recorded path is cleared, the empty target file is deleted and the camera error is
    // shown.
    runCatching { launcher.launch(target.uri) }.onFailure {
        writeCameraPath(cameraPathState, null)
        target.file.delete()
        model.stageError(ctx.getString(R.string.attachment_camera_failed))
    }
}

/** Deliver the draft with the staged files, clearing the draft once delivered. */
private fun onSend(
    model: AgentViewModel,
    draftState: MutableState<String>,
    uiState: State<AgentViewModel.WorkbenchUiState>,
) {
    // The draft is cleared only inside the callback given to deliver, not at click time. Text
    // stays in the composer until the model invokes that callback.
    model.deliver(readDraft(draftState), workbenchUiState(uiState).staged, true) {
        setWorkbenchFirstText(draftState, "")
    }
}

/**
 * Connection status line: FAILED shows at once, LIVE and WARM show nothing,
 * and every other state only shows after a 1.5 s stall.
 */
@Composable
fun StatusRow(connState: String) {
    // FAILED skips the stall timer, because its text is shown at once regardless of stuck.
    val wantText = connState != "FAILED"
    // stuck becomes true only after the current state has lasted SLOW_STATE_MS.
    var stuck by remember { mutableStateOf(false) }
    // Only surface the text once the connection has actually stalled, so a fast,
    // healthy connect isn't immediately dressed in status copy.
    LaunchedEffect(connState) {
        // stuck is reset on each state change, so a stall in one state never carries over to the
        // next. For example, "connecting" for 1.5 s shows its text; a switch to "PROVISIONING"
        // hides it again for another 1.5 s.
        stuck = false
        // LIVE and WARM also start the timer, but their text is null, so stuck has no visible
        // effect for them.
        if (wantText) { delay(SLOW_STATE_MS); stuck = true }
    }
    // Any state not named here, such as an unknown string, falls into the disconnected text after
    // the stall.
    val text = when (connState) {
        "LIVE", "WARM" -> null
        "FAILED" -> stringResource(R.string.workbench_state_failed)
        "PROVISIONING" -> if (stuck) stringResource(R.string.workbench_state_provisioning) else null
        "connecting" -> if (stuck) stringResource(R.string.workbench_state_connecting) else null
        else -> if (stuck) stringResource(R.string.workbench_state_disconnected) else null
    }
    // With no text, no row is composed and it takes no space.
    if (text == null) return
    // The raw state string goes along so that StatusRowV2 can pick the dot colour.
    StatusRowV2(status = connState, label = text)
}

/** Onboarding / privacy card. */
@Composable
fun OnboardCard(
    expired: Boolean,
    held: Boolean,
    onActivate: () -> Unit,
    onPrivacy: () -> Unit,
) {
    // A public wrapper that passes its arguments unchanged to OnboardCardV2.
    OnboardCardV2(
        expired = expired,
        held = held,
        onActivate = onActivate,
        onPrivacy = onPrivacy,
    )
}

/** Intro card with the sign-in and privacy steps. */
@Composable
fun WorkbenchIntroCard(
    onSignIn: () -> Unit,
    onPrivacy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A public wrapper around WorkbenchIntroCardV2. The caller's modifier carries the weight that
    // fills the screen.
    WorkbenchIntroCardV2(
        onSignIn = onSignIn,
        onPrivacy = onPrivacy,
        modifier = modifier,
    )
}

// CardStream wires the workbench view model's actions to CardStreamContent.
@Composable
private fun CardStream(
    state: AgentViewModel.WorkbenchUiState,
    onInput: (String) -> Unit,
    onPickSheet: (String) -> Unit,
    onOpenStudio: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // viewModel() resolves against the nearest ViewModelStoreOwner. It is the same instance as
    // WorkbenchScreen's model only when that parameter was left at its default.
    val model: AgentViewModel = viewModel()
    val context = LocalContext.current
    CardStreamContent(
        state = state,
        actions = WorkbenchStreamActions(
            onSuggestion = onInput,
            onPickSheet = onPickSheet,
            onOpenStudio = onOpenStudio,
            onFileLink = model::retrieveFromLink,
            onError = model::stageError,
            onSaveLocalToKb = { path, name -> model.saveLocalFileToKb(path, name) },
            onRetrieve = model::retrieveFile,
            // 打开：用系统程序打开已取回的本地文件，失败时提示错误。
            onOpenRetrieved = { rel ->
                val local = state.retrieved[rel]
                if (local != null && !openRetrieved(context, local)) {
                    // A retrieved file that no app can open produces the open-failed message. A
                    // path that was never retrieved is ignored without a message.
                    model.stageError(context.getString(R.string.workbench_open_failed))
                }
            },
            // 分享：只分享已取回的本地文件。
            onShareRetrieved = { rel ->
                state.retrieved[rel]?.let { shareRetrieved(context, it) }
            },
            onSaveRetrievedToKb = model::saveRetrievedToKb,
            onReleaseHeld = model::releaseHeld,
        ),
        modifier = modifier,
    )
}

/**
 * The scrolling card stream: the restore banner, the cards, the held prompt and the
 * thinking indicator. With no cards and no held prompt it shows the thinking indicator,
 * the resuming note or the guide instead. State in, callbacks out.
 */
@Composable
fun CardStreamContent(
    state: AgentViewModel.WorkbenchUiState,
    actions: WorkbenchStreamActions,
    modifier: Modifier = Modifier,
) {
    val colors = NnTheme.colors
    // The list state is shared by the LazyColumn and the auto-scroll effect below.
    val listState = rememberLazyListState()
    // Expansion state is kept above the LazyColumn so it survives
    // items being scrolled out and disposed.
    val expanded = remember { mutableStateMapOf<String, Boolean>() }

    // The thinking dots show while awaiting a response, and mid-turn while the
    // last card isn't an agent reply.
    val showThinking = state.awaitingResponse ||
        (state.turnRunning && state.cards.lastOrNull() !is AgentCard.Agent)
    // The held prompt adds its own item after the cards. It also keeps the LazyColumn visible when
    // no cards exist yet.
    val heldPrompt = state.heldPrompt

    // Scroll to the last item whenever the card count, the streaming text length of the
    // last card, the thinking indicator or the held prompt changes.
    LaunchedEffect(
        listOf(
            state.cards.size,
            state.cards.lastOrNull()?.let { (it as? AgentCard.Agent)?.text?.length ?: (it as? AgentCard.Reasoning)?.text?.length } ?: 0,
            showThinking,
            heldPrompt != null,
        )
    ) {
        // The effect key is a new list on every recomposition, but keys are compared with equals,
        // so the effect restarts only when one of the four values changes, for example an Agent
        // card's text growing from 40 to 52 characters. count mirrors the items emitted below:
        // banner, cards, held prompt and thinking. With the banner shown, 3 cards and thinking on,
        // count is 5 and the scroll targets index 4.
        val count = (if (state.restored) 1 else 0) + state.cards.size +
            (if (heldPrompt != null) 1 else 0) +
            (if (showThinking) 1 else 0)
        // The guard prevents scrolling to index -1 when nothing is listed.
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    // The placeholder is shown only when there are no cards and no held prompt. A restored flag
    // alone does not bring up the list.
    if (state.cards.isEmpty() && heldPrompt == null) {
        // Centered welcome/guide when empty. When thinking, show the indicator instead.
        Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The branches are checked in order: the thinking indicator wins over the resuming
            // note, which wins over the guide.
            when {
                showThinking -> ThinkingIndicator()
                state.resuming -> Text(
                    text = stringResource(R.string.workbench_resuming),
                    color = colors.ink3, style = nnType.caption,
                    modifier = Modifier.padding(horizontal = nnSpace.s8),
                )
                else -> WorkbenchGuide(actions.onSuggestion, actions.onPickSheet, actions.onOpenStudio)
            }
        }
        return
    }
    // The modifier passed in carries the weight from WorkbenchScreen, so the list fills the space
    // between the banners and the bottom rows.
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        contentPadding = PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        verticalArrangement = Arrangement.spacedBy(nnSpace.group),
    ) {
        // Restore banner, shown when the state was restored.
        if (state.restored) {
            // A fixed key keeps the banner's identity stable as cards are added below it.
            item(key = "restored-banner") {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.workbench_restored_banner),
                        color = colors.ink3, style = nnType.caption,
                        modifier = Modifier.padding(horizontal = nnSpace.s8),
                    )
                }
            }
        }
        // Card ids are item keys, so they must be unique and must not equal "restored-banner",
        // "held" or "thinking". Compose rejects duplicate keys in one list. Each card is drawn by
        // CardStreamItemContent, with its expansion looked up by card id.
        itemsIndexed(state.cards, key = { _, c -> c.id }) { idx, _ ->
            CardStreamItemContent(state.cards, state, actions, expanded, colors)(this, idx)
        }
        // The held prompt, shown after the cards.
        heldPrompt?.let { held ->
            item(key = "held") {
                // The bubble and its cancel link are one item with the key "held". Both the
                // bubble's release button and the link call onReleaseHeld.
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(nnSpace.s1)) {
                    HeldBubble(text = held, onRelease = actions.onReleaseHeld)
                    // Cancel link for the held prompt.
                    Text(
                        text = stringResource(R.string.agent_held_cancel),
                        style = nnType.caption, color = NnTheme.colors.ink2,
                        modifier = Modifier.align(Alignment.End).clickable { actions.onReleaseHeld() }
                            .padding(horizontal = nnSpace.s4, vertical = nnSpace.s3),
                    )
                }
            }
        }
        // The thinking dots occupy one item: added on the show frame, removed on the hide frame.
        if (showThinking) {
            // A fixed key lets the indicator move to the end of the list as cards arrive, rather
            // than being recreated.
            item(key = "thinking") {
                Box(Modifier.padding(vertical = nnSpace.s4, horizontal = nnSpace.s4)) {
                    ThinkingIndicator()
                }
            }
        }
    }
}

/** The held prompt bubble; delegates to [HeldBubbleV2]. */
@Composable
internal fun HeldBubble(text: String, onRelease: () -> Unit) {
    // An internal wrapper used by the card stream for the held prompt.
    HeldBubbleV2(text, onRelease)
}

/**
 * A thin wrapper that passes the three guide callbacks to WorkbenchGuideV2 in the same order.
 */
@Composable
private fun WorkbenchGuide(
    onSuggestion: (String) -> Unit,
    onPickSheet: (String) -> Unit,
    onOpenStudio: () -> Unit,
) {
    WorkbenchGuideV2(onSuggestion, onPickSheet, onOpenStudio)
}

/**
 * The expanded flag is passed as ProcessRowV2's lift. When true, the row's side line reaches one
 * group gap above the row.
 */
@Composable
internal fun ProcessRow(expanded: Boolean = false, content: @Composable () -> Unit) = ProcessRowV2(expanded, content)

/**
 * The thinking row shown both in the empty placeholder and as the last list item.
 */
@Composable
private fun ThinkingIndicator() = ThinkingIndicatorV2()

/**
 * Right-aligned, selectable bubble for the user's own message.
 */
@Composable
internal fun UserBubble(user: AgentCard.User) { UserBubbleV2(user) }

/**
 * The header always shows. The reasoning text appears only when the row is expanded and the text
 * is not empty, so an expanded empty row shows just the header.
 */
@Composable
internal fun ReasoningRow(reasoning: AgentCard.Reasoning, expanded: Boolean, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        StepHeadV2(stringResource(R.string.workbench_reasoning), expanded, onClick)
        if (expanded && reasoning.text.isNotEmpty()) {
            Text(
                text = reasoning.text,
                style = nnType.bodySm,
                color = NnTheme.colors.ink3,
                modifier = Modifier.padding(top = nnSpace.tight),
            )
        }
    }
}

/**
 * When expanded, the step's label is shown in code style and capped at two lines with an ellipsis.
 */
@Composable
internal fun OtherStepRow(other: AgentCard.Other, expanded: Boolean, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        StepHeadV2(stringResource(R.string.workbench_step_other), expanded, onClick)
        if (expanded) {
            Text(
                text = other.label,
                style = nnType.code,
                color = NnTheme.colors.ink3,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = nnSpace.tight),
            )
        }
    }
}

/**
 * A wrapper that forwards its arguments to CommandCardV2.
 */
@Composable
internal fun CommandCard(command: AgentCard.Command, expanded: Boolean, onClick: () -> Unit) = CommandCardV2(command, expanded, onClick)

/**
 * The parameters map by position: expanded becomes showStats, busy becomes retrievingPaths, and
 * retrieved, keyed by the change's path, becomes localPaths. With the defaults, no file is
 * retrieving or retrieved and every action is a no-op.
 */
@Composable
fun FileChangesCard(changes: AgentCard.FileChanges, expanded: Boolean, onToggle: () -> Unit, busy: Set<String> = emptySet(), retrieved: Map<String, String> = emptyMap(), onRetrieve: (String) -> Unit = {}, onOpen: (String) -> Unit = {}, onShare: (String) -> Unit = {}, onSaveToKb: (String) -> Unit = {}) {
    FileChangesCardV2(changes, expanded, onToggle, busy, retrieved, onRetrieve, onOpen, onShare, onSaveToKb)
}

/**
 * remaining is shown by the panel as a "+N" count when it is above zero.
 */
@Composable
fun ApprovalPanel(request: AgentApprovalRequest, remaining: Int, onDecision: (AgentDecision) -> Unit) {
    ApprovalPanelV2(request, remaining, onDecision)
}

/**
 * Sets the order of decision buttons: accept first, then session and amendment variants, then
 * unknown keys, then decline and cancel. sortedBy is stable, so equal ranks keep the request's
 * order; for example, [decline, foo, accept] becomes [accept, foo, decline].
 */
private fun decisionRank(key: String): Int = when (key) {
    "accept" -> 0
    "acceptForSession", "applyNetworkPolicyAmendment", "acceptWithExecpolicyAmendment" -> 1
    "decline", "cancel" -> 3
    else -> 2 // unknown
}

/** scope hint string; null when no notice needed */
@Composable
private fun decisionScopeHint(decisionKey: String): String? = when (decisionKey) {
    "acceptForSession" -> stringResource(R.string.decision_scope_session)
    "acceptWithExecpolicyAmendment" -> stringResource(R.string.decision_scope_remember)
    else -> null
}

/**
 * A key with no localized label is shown as the raw key, so a new decision still gets a usable
 * button.
 */
@Composable
private fun decisionLabel(key: String): String = when (key) {
    "accept" -> stringResource(R.string.decision_accept)
    "cancel" -> stringResource(R.string.decision_cancel)
    "acceptForSession" -> stringResource(R.string.decision_accept_for_session)
    "applyNetworkPolicyAmendment" -> stringResource(R.string.decision_network_allow)
    "acceptWithExecpolicyAmendment" -> stringResource(R.string.decision_accept_remember)
    "decline" -> stringResource(R.string.decision_decline)
    else -> key
}

/** 图片工作卡：缩略图 + 放大查看 / 打开 / 分享 / 保存至知识库. */
@Composable
internal fun ImageGenCard(
    image: AgentCard.Image,
    onError: (String) -> Unit,
    onSaveToKb: (String, String) -> Unit,
) {
    // The three branches are tried in order. A failed status wins even when image data exists, and
    // missing data wins over decoding.
    val c = NnTheme.colors
    val context = LocalContext.current
    // 三种状态：失败（超配额 / 普通失败）、尚无图片数据（加载中 / 生成中）、已有图片。
    when {
        // Only the failure value "usageLimitExceeded" gets the quota text. Every other failure
        // gets the generic text.
        image.status == "failed" -> {
            val msg = stringResource(
                if (image.failure == "usageLimitExceeded") R.string.workbench_image_quota
                else R.string.workbench_image_failed
            )
            Text(msg, style = nnType.caption, color = c.dangerFg)
        }

        // A remoteUrl means the image is still being fetched; without one it is still being
        // generated.
        image.path == null && image.base64.isEmpty() -> {
            val msg = stringResource(
                if (image.remoteUrl != null) R.string.workbench_image_loading
                else R.string.image_generating
            )
            Text(msg, style = nnType.caption, color = c.ink3)
        }

        else -> {
            // 缩略图在 IO 线程解码；还拿不到 bitmap 时只显示加载中文案。
            val bmp by produceState<Bitmap?>(null, image.id, image.path, image.base64.length) {
                // produceState restarts when the id, the path or the base64 length changes, so
                // streamed base64 of a new length is decoded again. Decoding runs off the main
                // thread, and the value stays null until it finishes or when the loader returns
                // null.
                value = withContext(Dispatchers.IO) { ImageGenBitmapLoader(image).load() }
            }
            // The return inside run leaves ImageGenCard itself, so nothing below is composed until
            // a bitmap exists.
            val bitmap = bmp ?: run {
                Text(
                    stringResource(R.string.workbench_image_loading),
                    style = nnType.caption,
                    color = c.ink3,
                )
                return
            }
            // The file name uses the last eight characters of the id, or the whole id when it is
            // shorter. This name is also the cache file name that persistImageToCache reuses.
            val filename = stringResource(R.string.workbench_image_filename, image.id.takeLast(8))
            // 点图 / 打开文件 / 分享 / 保存都走同一个 persist：
            // image.path 已落盘就直取，否则把 base64 写入缓存后返回缓存路径。
            val persist: () -> String? = { image.path ?: persistImageToCache(context, filename, image.base64) }
            // 点缩略图 → 全屏查看原图弹窗。
            var viewPath by rememberSaveable { mutableStateOf<String?>(null) }
            Column(verticalArrangement = Arrangement.spacedBy(nnSpace.s2)) {
                val imgCd = stringResource(R.string.workbench_image_cd)
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = imgCd,
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(nnRadius.md))
                        .clickable {
                            // The viewer opens only when a path could be produced. A failed cache
                            // write shows the open-failed message instead.
                            val path = persist()
                            if (path != null) viewPath = path
                            else onError(context.getString(R.string.workbench_open_failed))
                        },
                    contentScale = ContentScale.FillWidth,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
                ) {
                    // Opening fails with one message whether the cache write failed or no app
                    // accepted the file.
                    AiTextButton(stringResource(R.string.workbench_open_file), onClick = {
                        val path = persist()
                        if (path == null || !openRetrieved(context, path)) onError(context.getString(R.string.workbench_open_failed))
                    })
                    // Sharing does nothing visible when no path could be produced.
                    AiTextButton(stringResource(R.string.workbench_share_file), onClick = {
                        persist()?.let { shareRetrieved(context, it) }
                    })
                    // The knowledge base receives the persisted path together with the same
                    // display file name.
                    AiTextButton(stringResource(R.string.workbench_save_kb), onClick = {
                        persist()?.let { onSaveToKb(it, filename) }
                    })
                }
            }
            // viewPath is rememberSaveable, so the viewer stays open across recreation. Dismissing
            // it clears the path.
            viewPath?.let { ImageViewerDialog(it, onDismiss = { viewPath = null }) }
        }
    }
}

/** A stable on-disk location for a retrieved image, exposable to other apps via the FileProvider
 *  (cacheDir/workbench-share). An existing file of the same name is not re-written. Returns the
 *  absolute path, or null if the write failed. */
private fun persistImageToCache(context: Context, name: String, base64: String): String? = runCatching {
    // Since an existing file is kept as is, the name must be unique to the image; ImageGenCard
    // derives it from the id. mkdirs on an existing directory is harmless.
    val dir = File(context.cacheDir, "workbench-share").apply { mkdirs() }
    val out = File(dir, name)
    // Invalid base64 or an I/O error throws inside runCatching, and the function then returns
    // null.
    if (!out.exists()) out.writeBytes(Base64.decode(base64, Base64.DEFAULT))
    out.absolutePath
}.getOrNull()

/** One retrieved file inside a link-retrieve card; rendered by [LinkRetrieveRowV2]. */
@Composable
private fun LinkRetrieveRow(
    link: String,
    retrieving: Boolean,
    retrieved: String?,
    onRetrieve: () -> Unit,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onSaveKb: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A wrapper that passes its arguments to LinkRetrieveRowV2 in the same order.
    LinkRetrieveRowV2(link, retrieving, retrieved, onRetrieve, onOpen, onShare, onSaveKb, onDismiss)
}

/** Bottom input row with attach fork + send; rendered by [InputRowV2]. */
@Composable
fun InputRow(
    input: String,
    onInput: (String) -> Unit,
    turnRunning: Boolean,
    staged: List<HandoffFile>,
    delivering: Boolean,
    attachOpen: Boolean,
    onAttachOpenChange: (Boolean) -> Unit,
    hasCamera: Boolean,
    onPickFile: () -> Unit,
    onPickImage: () -> Unit,
    onCamera: () -> Unit,
    onUnstage: (HandoffFile) -> Unit,
    onSend: () -> Unit,
    onInterrupt: () -> Unit,
) {
    // The arguments are passed by position. onPickFile, onCamera and onPickImage line up with
    // InputRowV2's document, camera and album parameters, in that order.
    InputRowV2(
        input, onInput, turnRunning, staged, delivering, attachOpen, onAttachOpenChange, hasCamera,
        onPickFile, onCamera, onPickImage, onUnstage, onSend, onInterrupt,
    )
}

/** Copy a picked content [uri] into cacheDir/workbench-out as a staged [HandoffFile]. A file over
 *  20 MiB is rejected with TooLarge; any other failure yields Failed and removes the partial copy. */
private fun importWorkbenchFile(context: Context, uri: Uri): WorkbenchImport {
    // The display name is kept only in the HandoffFile. The file on disk gets a generated name
    // with no extension.
    val display = attachmentDisplayName(context, uri)
    val outDir = File(context.cacheDir, "workbench-out").apply { mkdirs() }
    // The name is "wb-" plus the current milliseconds and the unsigned hash of the display name.
    // Two imports of the same name are told apart by the clock.
    val out = File(outDir, "wb-${System.currentTimeMillis()}-${display.hashCode().toUInt()}")
    try {
        // A null stream means the provider returned nothing. No output file has been written yet,
        // so Failed is returned directly.
        val input = context.contentResolver.openInputStream(uri) ?: return WorkbenchImport.Failed
        input.use { src ->
            out.outputStream().use { dst ->
                val buf = ByteArray(64 * 1024)
                // total counts the bytes read so far and is checked before each write. A source of
                // exactly 20,971,520 bytes is accepted; one byte more is rejected on the chunk
                // that crosses the limit, and the partial copy is deleted. Returning inside use
                // still closes both streams.
                var total = 0L
                while (true) {
                    val n = src.read(buf)
                    if (n < 0) break
                    total += n
                    if (total > WORKBENCH_UPLOAD_MAX) {
                        out.delete()
                        return WorkbenchImport.TooLarge
                    }
                    dst.write(buf, 0, n)
                }
            }
        }
        // The size reported is the length of the copied file, not a size claimed by the provider.
        return WorkbenchImport.Ok(HandoffFile(out.absolutePath, display, out.length()))
    } catch (_: Exception) {
        // Any exception, including a failed read or a full disk, removes the partial copy and
        // yields Failed.
        out.delete()
        return WorkbenchImport.Failed
    }
}

/** Move a camera-capture temp file into the same cacheDir/workbench-out space that SAF picks use,
 *  so the staged [HandoffFile.path] has the same shape on every ingress. An empty capture fails,
 *  a capture over 20 MiB is rejected before staging with TooLarge, and on copy failure both the
 *  temp and any partial out file are deleted. */
internal fun stageWorkbenchCamera(context: Context, src: File): WorkbenchImport {
    // File.length returns 0 for a missing file, so a capture that was never written also takes
    // this branch and returns Failed.
    if (src.length() <= 0L) {
        src.delete()
        return WorkbenchImport.Failed
    }
    // The size check happens before anything is moved, so an oversized capture never reaches
    // workbench-out.
    if (src.length() > WORKBENCH_UPLOAD_MAX) {
        // Reject oversize before staging; delete the temp capture so nothing lingers.
        src.delete()
        return WorkbenchImport.TooLarge
    }
    // The stamp uses local time in yyyyMMdd-HHmmss form, with Locale.US so the digits are always
    // ASCII.
    val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
    // The display name comes from a format string holding the stamp. The file on disk follows the
    // same wb-<millis>-<hash> scheme as picked files.
    val display = context.getString(com.evlenia.niannian.app.R.string.attachment_photo_name_fmt, stamp)
    val outDir = File(context.cacheDir, "workbench-out").apply { mkdirs() }
    val out = File(outDir, "wb-${System.currentTimeMillis()}-${display.hashCode().toUInt()}")
    return try {
        // renameTo returns false instead of throwing. Only then is the file copied, overwriting
        // any file of that name, and the source deleted.
        if (!src.renameTo(out)) {
            // cacheDir-local rename should succeed; fall back to a byte copy if it doesn't.
            src.copyTo(out, overwrite = true)
            src.delete()
        }
        // The size is read from the moved file, so it matches what will be uploaded.
        WorkbenchImport.Ok(HandoffFile(out.absolutePath, display, out.length()))
    } catch (_: Exception) {
        src.delete()
        out.delete()
        WorkbenchImport.Failed
    }
}

/** Best MIME type for a received file so ACTION_SEND carries a sensible type (xlsx → spreadsheet,
 *  etc.). Falls back to application/octet-stream. */
fun guessMime(path: String): String =
    MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(path.substringAfterLast('.', "").lowercase())
        ?: "application/octet-stream"

/** Hand a received box file to the system to use 本地打开 / 分享. Copies it into the
 *  FileProvider-exposed cacheDir (unless it is already there) and returns its content URI, or
 *  null if it couldn't be exposed. */
private fun handoutUri(context: Context, localPath: String): Uri? = runCatching {
    // The path is resolved as given. The parent check below compares File paths, so a file already
    // under workbench-share is reused only when its path takes the same form as cacheDir.
    val src = File(localPath)
    val outDir = File(context.cacheDir, "workbench-share").apply { mkdirs() }
    // Files outside workbench-share are copied in under their own name, overwriting an earlier
    // file of that name. Files already inside are exposed in place.
    val dst = if (src.parentFile == outDir) src else File(outDir, src.name).also { src.copyTo(it, overwrite = true) }
    // FileProvider throws when the authority or the path does not match the declared provider.
    // runCatching turns that, and any copy failure, into null.
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", dst)
}.getOrNull()

/** 分享 — open the system share sheet with the received file attached. */
private fun shareRetrieved(context: Context, localPath: String) {
    // When the file cannot be exposed, nothing is shared and no message is shown.
    val uri = handoutUri(context, localPath) ?: return
    runCatching {
        // The MIME type is guessed from the original path's extension, and the read grant lets the
        // receiving app open the content URI.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = guessMime(localPath)
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser has no title. A failure to start it is swallowed, so the user sees nothing.
        context.startActivity(Intent.createChooser(intent, null))
    }
}

/** 本地打开 — hand the file to a system app that can open it. Returns false if the file couldn't
 *  be exposed or no activity could be started. */
internal fun openRetrieved(context: Context, localPath: String): Boolean {
    // false here means the file could not be exposed. The caller shows the same message as when no
    // app opens it.
    val uri = handoutUri(context, localPath) ?: return false
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, guessMime(localPath))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // startActivity throws when no activity matches, for example ActivityNotFoundException, and
    // the function then returns false.
    return runCatching { context.startActivity(intent); true }.getOrDefault(false)
}

/** Whether [card] is a process step: reasoning, command and other cards, and Agent cards flagged
 *  as commentary. */
internal fun isProcessCard(card: AgentCard): Boolean = when (card) {
    is AgentCard.Agent -> card.commentary
    is AgentCard.Reasoning, is AgentCard.Command, is AgentCard.Other -> true
    else -> false
}

@Composable
private fun StatusRowV2(status: String, label: String) {
    val colors = NnTheme.colors
    Row(
        modifier = Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
    ) {
        // Provisioning and connecting get the warning colour and FAILED the danger colour. Any
        // other state that shows text, such as disconnected, gets the neutral ink.
        val dot = when (status) {
            "PROVISIONING", "connecting" -> colors.warningFill
            "FAILED" -> colors.dangerFill
            else -> colors.ink3
        }
        Box(
            Modifier
                .size(NnComponent.Answer.dot)
                .background(dot, CircleShape),
        )
        Text(label, style = nnType.caption, color = colors.ink3)
    }
}

@Composable
private fun OnboardCardV2(
    expired: Boolean,
    held: Boolean,
    onActivate: () -> Unit,
    onPrivacy: () -> Unit,
) {
    val colors = NnTheme.colors
    // The outer padding sits outside the card surface, so the card keeps the page inset. The inner
    // padding sets the card's own content spacing.
    Column(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
            .fillMaxWidth()
            .nnCardSurface()
            .padding(NnComponent.Card.padding),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.workbench_onboard_title), style = nnType.titleCard, color = colors.ink1)
        // expired only swaps the body text; the title and button stay the same.
        Text(
            stringResource(
                if (expired) R.string.workbench_onboard_expired_body else R.string.workbench_onboard_body,
            ),
            style = nnType.bodySm, color = colors.ink2,
            modifier = Modifier.padding(top = nnSpace.tight),
        )
        NnButton(
            stringResource(R.string.workbench_onboard_button), onClick = onActivate,
            modifier = Modifier.padding(top = nnSpace.group).fillMaxWidth(),
        )
        // held only picks the caption text and does not disable the button above.
        Text(
            stringResource(if (held) R.string.workbench_onboard_held else R.string.workbench_onboard_waiting),
            style = nnType.caption, color = colors.ink3,
            modifier = Modifier.padding(top = nnSpace.related),
        )
        // 隐私菜单入口：左移一个按钮内边距，使文字与卡片内容对齐。
        NnButton(stringResource(R.string.workbench_menu_privacy), onPrivacy,
            variant = NnButtonVariant.Plain, size = NnButtonSize.Sm,
            modifier = Modifier.offset(x = -NnComponent.Button.paddingSm))
    }
}

/**
 * The caller's modifier comes first, so its weight sizes the scroll area, and the card scrolls on
 * short screens.
 */
@Composable
private fun WorkbenchIntroCardV2(
    onSignIn: () -> Unit,
    onPrivacy: () -> Unit,
    modifier: Modifier,
) {
    val colors = NnTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A single card holds the title, body, privacy note, sign-in button and privacy link,
        // stacked top to bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .nnCardSurface()
                .padding(NnComponent.Card.padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.workbench_intro_title),
                color = colors.ink1,
                style = nnType.titleCard,
            )
            Text(
                text = stringResource(R.string.workbench_intro_body),
                modifier = Modifier.padding(top = nnSpace.tight),
                color = colors.ink2,
                style = nnType.bodySm,
            )
            Text(
                text = stringResource(R.string.workbench_intro_privacy),
                modifier = Modifier.padding(top = nnSpace.related),
                color = colors.ink3,
                style = nnType.caption,
            )
            NnButton(
                text = stringResource(R.string.workbench_intro_sign_in),
                onClick = onSignIn,
                modifier = Modifier
                    .padding(top = nnSpace.group)
                    .fillMaxWidth(),
            )
            // The negative offset cancels the small button's padding, so the link text lines up
            // with the card text above.
            NnButton(
                text = stringResource(R.string.workbench_menu_privacy),
                onClick = onPrivacy,
                modifier = Modifier
                    .padding(top = nnSpace.tight)
                    .offset(x = -NnComponent.Button.paddingSm),
                variant = NnButtonVariant.Plain,
                size = NnButtonSize.Sm,
            )
        }
    }
}

@Composable
private fun UserBubbleV2(card: AgentCard.User) {
    val colors = NnTheme.colors
    val radius = NnComponent.Bubble.radius
    // RoundedCornerShape takes its corners in the order top start, top end, bottom end, bottom
    // start. The smaller tail radius therefore sits at the bottom end, next to the right-aligned
    // bubble.
    val shape = RoundedCornerShape(radius, radius, NnComponent.Bubble.radiusTail, radius)
    BoxWithConstraints(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
        // The bubble is at most 80% of the row width and never wider than the component maximum.
        // For example, a 400 dp row allows 320 dp unless the maximum is smaller.
        val maxBubbleWidth = minOf(maxWidth * 0.8f, NnComponent.Bubble.maxWidth)
        // The selection container lets the user select and copy their own message text.
        SelectionContainer {
            Text(
                text = card.text,
                modifier = Modifier
                    .widthIn(max = maxBubbleWidth)
                    .clip(shape)
                    .background(colors.sunken, shape)
                    .padding(horizontal = NnComponent.Bubble.paddingX, vertical = NnComponent.Bubble.paddingY),
                color = colors.ink1,
                style = nnType.body,
            )
        }
    }
}

// ─── 暂存气泡（虚线边框 + 释放按钮）────
@Composable
private fun HeldBubbleV2(text: String, onRelease: () -> Unit) {
    val colors = NnTheme.colors
    val radius = NnComponent.Bubble.radius
    // Same corner layout as the user bubble, so the held prompt reads as a pending user message.
    val clipShape = RoundedCornerShape(
        radius,
        radius,
        NnComponent.Bubble.radiusTail,
        radius,
    )
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val maxW = minOf(maxWidth * 0.80f, NnComponent.Bubble.maxWidth)
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.End,
        ) {
            // A dashed outline and the softer ink2 colour set the held prompt apart from sent
            // bubbles, which have a sunken fill.
            Text(
                text = text,
                modifier = Modifier
                    .widthIn(max = maxW)
                    .nnDashedOutline(
                        color = colors.lineStrong,
                        shape = clipShape,
                    )
                    .padding(
                        horizontal = NnComponent.Bubble.paddingX,
                        vertical = NnComponent.Bubble.paddingY,
                    ),
                color = colors.ink2,
                style = nnType.body,
            )
            // The hint and the release button sit under the bubble, inside the same end-aligned
            // column.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = stringResource(R.string.workbench_held_hint),
                    color = colors.ink3,
                    style = nnType.caption,
                )
                NnButton(
                    text = stringResource(R.string.workbench_held_release),
                    onClick = onRelease,
                    variant = NnButtonVariant.Plain,
                    size = NnButtonSize.Sm,
                )
            }
        }
    }
}

@Composable
private fun WorkbenchGuideV2(
    onSuggestion: (String) -> Unit,
    onSheet: (String) -> Unit,
    onStudio: () -> Unit,
) {
    val colors = NnTheme.colors
    // The guide scrolls on its own, because it lives in the empty-state Box and not in the
    // LazyColumn.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.workbench_guide_title),
            color = colors.ink1,
            style = nnType.titleSection,
        )
        Text(
            text = stringResource(R.string.workbench_guide_body),
            modifier = Modifier.padding(top = nnSpace.related),
            color = colors.ink3,
            textAlign = TextAlign.Center,
            style = nnType.bodySm,
        )
        Column(
            modifier = Modifier.padding(top = nnSpace.block),
            verticalArrangement = Arrangement.spacedBy(nnSpace.related),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Examples that need a file call onSheet; in WorkbenchScreen this remembers the
            // question and opens the document picker, and the question is placed only after the
            // file is confirmed. Other examples call onSuggestion, which replaces the draft right
            // away.
            WORKBENCH_EXAMPLES.forEach { example ->
                val fill = stringResource(example.fill)
                NnKey(
                    text = stringResource(example.label),
                    onClick = { if (example.sheet) onSheet(fill) else onSuggestion(fill) },
                )
            }
        }
        Text(
            text = stringResource(R.string.workbench_guide_attach),
            modifier = Modifier.padding(top = nnSpace.block),
            color = colors.ink3,
            textAlign = TextAlign.Center,
            style = nnType.caption,
        )
        NnButton(
            text = stringResource(R.string.workbench_guide_studio),
            onClick = onStudio,
            modifier = Modifier.padding(top = nnSpace.tight),
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
        )
    }
}

/**
 * A row with a note line drawn along its start edge, never past its own extent
 * except that, when [lift] is set, the line reaches up by one group gap.
 */
@Composable
private fun ProcessRowV2(lift: Boolean, content: @Composable () -> Unit) {
    // The line colour and the gap are read here, in composition, because the drawing lambda cannot
    // read theme locals.
    val lineColor = NnTheme.colors.lineBorder
    val gap = nnSpace.group
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // With lift, the rectangle starts one gap above the row and its height grows by
                // the same amount. For example, a gap of 12 px and a row of 100 px draw from y =
                // -12 to 100, a height of 112 px.
                val top = if (lift) -gap.toPx() else 0f
                drawRect(
                    lineColor,
                    topLeft = Offset(0f, top),
                    size = Size(NnComponent.Note.lineWidth.toPx(), size.height - top),
                )
            }
            .padding(start = NnComponent.Note.lineWidth + NnComponent.Note.gap),
        contentAlignment = Alignment.TopStart,
        content = { content() },
    )
}

@Composable
private fun ThinkingIndicatorV2() {
    // The pulse drives the seed mark's alpha through graphicsLayer, so each frame of fading does
    // not recompose the row.
    val pulseAlpha = rememberNnPulse(true)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The seed mark fades in and out with the pulse while the agent is thinking.
        NnSeedMark(
            modifier = Modifier.graphicsLayer { alpha = pulseAlpha },
            seed = true,
        )
        Text(
            text = stringResource(R.string.workbench_thinking),
            style = nnType.caption,
            color = NnTheme.colors.ink3,
        )
    }
}

/**
 * extra and extraColor are used only by the command card, to show its status text next to the
 * label.
 */
@Composable
private fun StepHeadV2(
    label: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    extra: String? = null,
    extraColor: Color = Color.Unspecified,
) {
    val colors = NnTheme.colors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(nnRadius.xs))
            .clickable(onClick = onToggle)
            .padding(vertical = nnSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The label is limited to one line, so a long label ellipsizes instead of pushing the
        // chevron off the row.
        Text(
            text = label,
            style = nnType.bodySm,
            color = colors.ink3,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // An unspecified extra colour falls back to ink3, matching the label.
        if (extra != null) {
            Text(
                text = extra,
                style = nnType.bodySm,
                color = if (extraColor != Color.Unspecified) extraColor else colors.ink3,
            )
        }
        // Chevron points down when the step is expanded.
        Text(
            text = "›",
            modifier = Modifier
                .padding(start = nnSpace.tight)
                .graphicsLayer { rotationZ = if (expanded) 90f else 0f },
            style = nnType.bodySm,
            color = colors.ink3,
        )
    }
}

/**
 * horizontalScroll comes last, after the padding, so the text is measured with unbounded width;
 * long lines scroll sideways instead of wrapping.
 */
@Composable
private fun CodeBlockV2(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        style = nnType.code,
        color = color,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(nnRadius.sm))
            .background(NnTheme.colors.sunken)
            .padding(horizontal = nnSpace.group, vertical = nnSpace.related)
            .horizontalScroll(rememberScrollState()),
    )
}

// File-changes card: one line per changed file with its actions, and, when stats are
// shown, the +/- line counts and the diff of each file.
@Composable
private fun FileChangesCardV2(changes: AgentCard.FileChanges, showStats: Boolean,
                                 onCardClick: () -> Unit,
                                 retrievingPaths: Set<String>, localPaths: Map<String, String>,
                                 onRetrieve: (String) -> Unit, onOpen: (String) -> Unit,
                                 onShare: (String) -> Unit, onSaveToKb: (String) -> Unit) {
    // Tapping anywhere on the card that is not a button calls onCardClick. In the card stream this
    // toggles showStats.
    val colors = NnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .nnCardSurface()
            .clickable(onClick = onCardClick)
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
    ) {
        // The file count header appears only for two or more changes.
        if (changes.changes.size > 1) {
            Text(
                stringResource(R.string.workbench_files_n, changes.changes.size),
                style = nnType.caption.tnum,
                color = colors.ink3,
            )
        }
        // Any kind other than "add" or "delete" is labelled as updated.
        changes.changes.forEach { ch ->
            Text(
                stringResource(
                    when (ch.kind) {
                        "add" -> R.string.workbench_file_added
                        "delete" -> R.string.workbench_file_deleted
                        else -> R.string.workbench_file_updated
                    }, ch.name
                ),
                style = nnType.bodySm,
                color = colors.ink1,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // 删除改动无文件可取，不出文件动作。
            if (ch.kind != "delete") {
                // 文件动作贴左缘：用负 offset 横向抵消按钮内边距，让动作框左缘与标题左对齐。
                val local = localPaths[ch.path]
                // Deleted files get no action row, because there is nothing to retrieve. For other
                // files the row shifts left by the button padding so the first action lines up
                // with the file name.
                Row(
                    modifier = Modifier.offset(x = -NnComponent.Button.paddingSm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Retrieving wins over the other branches. A file not yet retrieved offers
                    // retrieve. A retrieved file offers open and share, plus save when kbAccepts
                    // allows it.
                    when {
                        ch.path in retrievingPaths ->
                            Text(
                                stringResource(R.string.workbench_retrieving),
                                style = nnType.caption,
                                color = colors.ink3,
                                modifier = Modifier.padding(horizontal = NnComponent.Button.paddingSm),
                            )
                        local == null ->
                            FileActionV2(stringResource(R.string.workbench_retrieve)) {
                                onRetrieve(ch.path) }
                        else -> {
                            FileActionV2(stringResource(R.string.workbench_open_file)) {
                                onOpen(ch.path) }
                            FileActionV2(stringResource(R.string.workbench_share_file)) {
                                onShare(ch.path) }
                            // 知识库收录：按文件名与 MIME 决定是否给动作。
                            val fname = File(local).name
                            // The knowledge-base check uses the local file's name and its guessed
                            // MIME type. A file that is not accepted simply gets no save action.
                            if (kbAccepts(fname, guessMime(local))) {
                                FileActionV2(stringResource(R.string.workbench_save_kb)) {
                                    onSaveToKb(ch.path) }
                            }
                        }
                    }
                }
            }
            // The added and removed line counts and the diff appear only when showStats is true.
            if (showStats) {
                Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.inline)) {
                    // The removal count uses a typographic minus sign rather than a hyphen.
                    Text("+${ch.add}", style = nnType.caption.tnum, color = colors.successFg)
                    Text("−${ch.del}", style = nnType.caption.tnum, color = colors.dangerFg)
                }
                // Trailing newlines are trimmed so the code block does not end with empty lines.
                // An empty diff shows no block at all.
                if (ch.diff.isNotEmpty()) CodeBlockV2(ch.diff.trimEnd('\n'), colors.ink2)
            }
        }
    }
}

// File-change row callbacks and the file action button of the workbench screen.

// Each row callback hands the changed file's path to the given handler.
private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda242Lambda241(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    // Passes the change's path to onOpenPath. The three functions below have the same body.
    onOpenPath(change.path)
    return Unit
}

/**
 * Same as the function above: hands change.path to the handler.
 */
private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda244Lambda243(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    onOpenPath(change.path)
    return Unit
}

/**
 * Same forwarding of change.path to the handler.
 */
private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda246Lambda245(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    onOpenPath(change.path)
    return Unit
}

/**
 * Same forwarding of change.path to the handler.
 */
private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda248Lambda247(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    onOpenPath(change.path)
    return Unit
}

/**
 * The small plain button used for every per-file action and for the link retry.
 */
@Composable
private fun FileActionV2(label: String, onClick: () -> Unit) {
    NnButton(label, onClick, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
}

/**
 * Draws the approval panel shown for an agent request: its title, command,
 * reason, working directory and one button per decision.
 */
@Composable
private fun ApprovalPanelV2(
    request: AgentApprovalRequest,
    extraCount: Int,
    onDecision: (AgentDecision) -> Unit,
) {
    val colors = NnTheme.colors
    // The warning stripe is drawn after the card surface and before the inner padding, so it runs
    // along the whole card height at the left edge.
    Column(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
            .fillMaxWidth()
            .nnCardSurface()
            // Warning-coloured stripe along the left edge
            .drawBehind { drawRect(colors.warningFill, size = Size(NnComponent.Note.lineWidth.toPx(), size.height)) }
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(nnSpace.related)) {
            NnTag(stringResource(R.string.workbench_approval_tag), tone = NnTagTone.Warning)
            // Command approvals and file-change approvals get their own titles. Any other method
            // gets the generic approval title.
            Text(
                text = stringResource(
                    when (request.method) {
                        "item/commandExecution/requestApproval" -> R.string.workbench_approval_command_title
                        "item/fileChange/requestApproval" -> R.string.workbench_approval_file_title
                        else -> R.string.workbench_notif_approval_title
                    },
                ),
                style = nnType.label,
                color = colors.ink2,
            )
        }
        // The command appears in a code block whenever it is non-null, even when empty. Reason and
        // working directory appear only when they are non-empty.
        request.command?.let { CodeBlockV2(text = it, color = colors.ink1) }
        request.reason?.takeIf { it.isNotEmpty() }?.let {
            Text(it, style = nnType.body, color = colors.ink1)
        }
        request.cwd?.takeIf { it.isNotEmpty() }?.let {
            Text(
                text = it,
                style = nnType.caption,
                color = colors.ink3,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Column(
            modifier = Modifier
                .padding(top = nnSpace.tight)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            // Buttons follow decisionRank, and ties keep the request's order. A decision's hint
            // text appears right under its own button.
            request.decisions.sortedBy { decisionRank(it.key) }.forEach { decision ->
                Column(verticalArrangement = Arrangement.spacedBy(nnSpace.tight)) {
                    // Only the plain "accept" key is the primary button. Every other decision,
                    // including the session and amendment accepts, uses the secondary style.
                    NnButton(
                        decisionLabel(decision.key),
                        { onDecision(decision) },
                        Modifier.fillMaxWidth(),
                        variant = if (decision.key == "accept") NnButtonVariant.Primary else NnButtonVariant.Secondary,
                    )
                    decisionScopeHint(decision.key)?.let {
                        Text(it, style = nnType.caption, color = colors.ink3)
                    }
                }
            }
        }
        // extraCount is the number of requests queued after this one. Zero shows nothing.
        if (extraCount > 0) {
            Text(
                "+$extraCount",
                style = nnType.caption.tnum,
                color = colors.ink3,
            )
        }
    }
}

// One link retrieval row: the file name, then the retrieving status, the file actions
// or a retry action, and a close button.
@Composable
private fun LinkRetrieveRowV2(
    link: String,
    retrieving: Boolean,
    filePath: String?,
    onRetry: () -> Unit,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = NnTheme.colors
    // The name is the last segment of the local path once retrieved, and otherwise of the link.
    // For example, a link ending in "/report.pdf" shows "report.pdf"; a string with no slash is
    // shown whole.
    val name = (filePath ?: link).substringAfterLast('/')
    val shape = RoundedCornerShape(nnRadius.sm)
    Row(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.tight)
            .fillMaxWidth()
            .clip(shape)
            .background(colors.sheet)
            .border(NnLine.border, colors.lineDivider, shape)
            .padding(start = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // fill = false lets a short name take only its own width. A long name ellipsizes before it
        // can push the actions out.
        Text(
            text = name,
            style = nnType.bodySm,
            color = colors.ink1,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false)
        )
        // Retrieving wins over a known path. A row with neither offers a retry that calls the same
        // retrieve action.
        when {
            retrieving -> Text(
                text = stringResource(R.string.workbench_retrieving),
                style = nnType.caption,
                color = colors.ink3,
                modifier = Modifier.padding(horizontal = nnSpace.group)
            )
            filePath != null -> {
                FileActionV2(stringResource(R.string.workbench_open_file), onOpen)
                FileActionV2(stringResource(R.string.workbench_share_file), onShare)
                // Saving is offered only when kbAccepts allows this name and the MIME type guessed
                // from the local path.
                if (kbAccepts(name, guessMime(filePath))) FileActionV2(stringResource(R.string.workbench_save_kb), onSave)
            }
            else -> FileActionV2(stringResource(R.string.workbench_link_retry), onRetry)
        }
        // The weighted spacer pushes the close button to the row's end.
        Spacer(Modifier.weight(1f))
        NnIconButton(
            onClick = onClose,
            contentDescription = stringResource(R.string.workbench_link_close),
            size = nnSize.controlSm
        ) {
            Icon(
                painterResource(R.drawable.ic_close),
                null,
                Modifier.size(nnSize.iconSm),
                tint = colors.ink3
            )
        }
    }
}

// Chat input area: attachment chips, text field, attach panel and send or interrupt button.
@Composable
private fun InputRowV2(
    input: String,
    onValueChange: (String) -> Unit,
    running: Boolean,
    files: List<HandoffFile>,
    delivering: Boolean,
    attachOpen: Boolean,
    onAttachPanelOpenChange: (Boolean) -> Unit,
    hasCamera: Boolean,
    onPickDocument: () -> Unit,
    onPickCamera: () -> Unit,
    onPickAlbum: () -> Unit,
    onRemoveFile: (HandoffFile) -> Unit,
    onSend: () -> Unit,
    onInterrupt: () -> Unit
) {
    val colors = NnTheme.colors
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Opening the panel first clears focus and hides the keyboard, so the keyboard and the panel
    // are never on screen together. Closing does neither.
    val togglePanel = { next: Boolean ->
        if (next) {
            focusManager.clearFocus()
            keyboardController?.hide()
        }
        onAttachPanelOpenChange(next)
    }
    // Back closes the panel only while it is open. Otherwise back goes to the next handler.
    BackHandler(enabled = attachOpen) { onAttachPanelOpenChange(false) }
    // Starting a delivery closes the panel. Ending one leaves it as it is.
    LaunchedEffect(delivering) {
        if (delivering) onAttachPanelOpenChange(false)
    }
    // Focus of the text field sets the composer card's emphasized style.
    var inputFocused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .nnComposerCard(emphasized = inputFocused)
        ) {
            // The chip row shows while any file is staged, or while delivering even with no files,
            // so the delivering note has somewhere to appear.
            if (files.isNotEmpty() || delivering) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(
                            start = NnComponent.Composer.paddingX,
                            top = NnComponent.Composer.paddingY,
                            end = NnComponent.Composer.paddingX
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.tight)
                ) {
                    if (delivering) {
                        Text(
                            text = stringResource(R.string.workbench_delivering),
                            style = nnType.caption,
                            color = colors.ink3
                        )
                    }
                    // Each staged file gets a chip showing its name and size, and the chip's close
                    // button asks to unstage that file.
                    files.forEach { file ->
                        Row(
                            modifier = Modifier
                                .heightIn(min = NnComponent.Bubble.fileTagHeight)
                                .clip(RoundedCornerShape(NnComponent.Bubble.fileTagRadius))
                                .background(colors.sheet)
                                .border(
                                    width = NnLine.border,
                                    color = colors.lineDivider,
                                    shape = RoundedCornerShape(NnComponent.Bubble.fileTagRadius)
                                )
                                .padding(start = nnSpace.related),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Names are capped at 220 dp and one line, so a long name ellipsizes
                            // instead of widening the chip.
                            Text(
                                text = "${file.name} · ${Formatter.formatShortFileSize(context, file.sizeBytes)}",
                                style = nnType.caption.tnum,
                                color = colors.ink2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.widthIn(max = 220.dp)
                            )
                            NnIconButton(
                                onClick = { onRemoveFile(file) },
                                contentDescription = stringResource(R.string.cancel),
                                size = NnComponent.Bubble.fileTagHeight
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_close),
                                    contentDescription = null,
                                    modifier = Modifier.size(nnSize.iconSm),
                                    tint = colors.ink3
                                )
                            }
                        }
                    }
                }
            }
            // The field grows to at most five lines and then scrolls inside itself.
            BasicTextField(
                value = input,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        // 主输入获焦时收拢 attach panel —— 让键盘/panel 二选其一
                        if (focusState.isFocused) onAttachPanelOpenChange(false)
                        // Focus first closes the panel, then records the focus used for the card
                        // emphasis.
                        inputFocused = focusState.isFocused
                    },
                maxLines = 5,
                textStyle = nnType.body.copy(
                    color = colors.ink1,
                    fontSize = NnComponent.Composer.inputSize,
                    lineHeight = NnComponent.Composer.inputLineHeight
                ),
                cursorBrush = SolidColor(colors.ink1),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.padding(
                            start = NnComponent.Composer.paddingX,
                            end = NnComponent.Composer.paddingX,
                            top = NnComponent.Composer.paddingY,
                            bottom = nnSpace.tight
                        ),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The placeholder is drawn under the inner field only when the text is
                        // completely empty. Whitespace alone hides it.
                        if (input.isEmpty()) {
                            Text(
                                text = stringResource(R.string.workbench_input_hint),
                                style = nnType.body.copy(
                                    fontSize = NnComponent.Composer.inputSize,
                                    lineHeight = NnComponent.Composer.inputLineHeight
                                ),
                                color = colors.ink3
                            )
                        }
                        innerTextField()
                    }
                }
            )
            // 底部工具栏：[+ 附件触发]（左）... [发送 sm]（右）
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = NnComponent.Composer.toolRow)
                    .padding(start = nnSpace.tight, end = nnSpace.related, bottom = nnSpace.related),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.tight)
            ) {
                // The toggle is disabled while delivering, which matches the effect above that
                // closes the panel.
                AttachToggleButton(
                    expanded = attachOpen,
                    onClick = {
                        togglePanel(!attachOpen)
                    },
                    enabled = !delivering
                )
                Spacer(Modifier.weight(1f))
                // 发送/中断双分叉：输入框有内容 → [发送] 主按钮（delivering 期 disabled）；
                // 输入框空且 AI 正跑 → [中断] 次按钮；
                // 输入框空且 AI 不跑 → [发送] 主按钮（disabled）。
                when {
                    // Any non-blank text shows an enabled send button, even while a turn is
                    // running. Blank text with a running turn shows interrupt; otherwise a
                    // disabled send button is shown.
                    input.isNotBlank() -> NnButton(
                        text = stringResource(R.string.workbench_send),
                        onClick = onSend,
                        variant = NnButtonVariant.Primary,
                        size = NnButtonSize.Sm,
                        // delivering 期 disabled
                        enabled = !delivering
                    )
                    // Interrupt is offered only when the draft is blank, so typed text always
                    // takes the slot from it.
                    running -> NnButton(
                        text = stringResource(R.string.workbench_interrupt),
                        onClick = onInterrupt,
                        variant = NnButtonVariant.Secondary,
                        size = NnButtonSize.Sm
                    )
                    else -> NnButton(
                        text = stringResource(R.string.workbench_send),
                        onClick = onSend,
                        variant = NnButtonVariant.Primary,
                        size = NnButtonSize.Sm,
                        enabled = false
                    )
                }
            }
        }
        // AttachPanel 在原位渲染（非 Modal/Dialog）—— 键盘与 panel 互斥：
        // panel 打开前 onToggle 已 clearFocus + hide
        val fileState = AttachFileState.ENABLED
        // Every pick closes the panel before starting its picker, so the panel is already
        // collapsed when the picker returns. cameraAvailable comes from hasCamera, separately from
        // the toggle's delivering check.
        AttachPanel(
            visible = attachOpen,
            cameraAvailable = hasCamera,
            fileState = fileState,
            onPhotos = { onAttachPanelOpenChange(false); onPickAlbum() },
            onCamera = { onAttachPanelOpenChange(false); onPickCamera() },
            onFiles = { onAttachPanelOpenChange(false); onPickDocument() },
            onFilesUnavailable = {}
        )
    }
}

// Small state accessors and setters used by the workbench screen, its image card and its input row,
// a toggle forwarder for the input row, and a helper that rethrows a throwable unchecked.

private fun inputRowV2Flag(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

/**
 * Writes a Boolean MutableState. The getter above and the toggle below work on the same kind of
 * state.
 */
private fun setInputRowV2Flag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

// Flips the current value and hands it to the toggle callback.
private fun inputRowV2Toggle(onToggle: (Boolean) -> Unit, current: Boolean) { onToggle(!current) }

/**
 * Reads the current WorkbenchUiState from a State. The helpers above use it to look up retrieved
 * paths and staged files.
 */
private fun workbenchUiState(state: State<AgentViewModel.WorkbenchUiState>): AgentViewModel.WorkbenchUiState = state.value

/**
 * Overwrites the draft; onSend uses it with "" to clear the draft after delivery.
 */
private fun setWorkbenchFirstText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Replaces a held handoff, or clears it when passed null.
 */
private fun setWorkbenchHandoff(state: MutableState<WorkbenchHandoff?>, handoff: WorkbenchHandoff?) { state.value = handoff }

/**
 * Sets the pending confirm file. onImportResult and onCameraResult use it on success.
 */
private fun setWorkbenchHandoffFile(state: MutableState<HandoffFile?>, file: HandoffFile?) { state.value = file }

/**
 * Writes a String MutableState.
 */
private fun setWorkbenchSecondText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Writes a String MutableState.
 */
private fun setWorkbenchThirdText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Reads a nullable bitmap State.
 */
private fun imageGenBitmap(state: androidx.compose.runtime.State<android.graphics.Bitmap?>): android.graphics.Bitmap? = state.value
/**
 * Records or clears the attach source that onAttachRequest writes and the failure paths clear.
 */
private fun writeAttachSource(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Records or clears the camera target path read by onCameraResult.
 */
private fun writeCameraPath(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Writes a nullable String MutableState.
 */
private fun setImageGenUrl(state: androidx.compose.runtime.MutableState<String?>, value: String?) { state.value = value }
/**
 * The generic cast is erased, so it is never checked at runtime. The function always throws the
 * given throwable as is and never returns the RuntimeException its signature names.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : Throwable> rethrowUnchecked(throwable: Throwable): RuntimeException = throw (throwable as T)

// Card for a shell command step: status header, then (when expanded) a two-line preview of the
// command, its exit code and duration, and a two-line preview of its output.
@Composable
private fun CommandCardV2(command: AgentCard.Command, expanded: Boolean, onClick: () -> Unit) {
    val colors = NnTheme.colors
    // Only the exact status "inProgress" counts as running. Any other status is treated as
    // finished.
    val inProgress = command.status == "inProgress"
    // A finished command with a null exit code counts as exit 0 and so as done. Only a non-zero
    // code marks it failed.
    val failed = !inProgress && (command.exitCode ?: 0L) != 0L
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The done text starts with a space, so it does not touch the label in the header row. The
        // running and failed texts have no such space.
        val statusText = when {
            inProgress -> stringResource(R.string.workbench_running)
            failed -> stringResource(R.string.workbench_step_failed)
            else -> " ${stringResource(R.string.workbench_step_done)}"
        }
        val statusColor = when {
            inProgress -> colors.warningFg
            failed -> colors.dangerFg
            else -> colors.ink3
        }
        // The header shows the command label plus this status text in its status colour. Tapping
        // it toggles expansion.
        StepHeadV2(stringResource(R.string.workbench_step_command), expanded, onClick, statusText, statusColor)
        if (expanded) {
            val title = command.title.trimEnd()
            // At most two lines of the trimmed title are shown, with a trailing ellipsis line when
            // more was cut. For example, "a\nb\nc" shows "a\nb\n…", while "a\nb" shows as is.
            val preview = title.lineSequence().take(COMMAND_PREVIEW_LINES).joinToString("\n")
            CodeBlockV2(
                text = if (preview.length < title.length) "$preview\n…" else preview,
                color = colors.ink1,
                modifier = Modifier.padding(top = nnSpace.tight),
            )
            // The exit code and duration strings are joined with no separator, so any spacing must
            // come from the format strings.
            val meta = buildList {
                command.exitCode?.let { add(stringResource(R.string.workbench_exit_fmt, it)) }
                // A duration of zero or below is left out. A null exit code is left out as well.
                command.durationMs?.takeIf { it > 0 }?.let { add(stringResource(R.string.workbench_ms_fmt, it)) }
            }.joinToString("")
            if (meta.isNotEmpty()) {
                Text(
                    text = meta,
                    style = nnType.caption.tnum,
                    color = colors.ink3,
                    modifier = Modifier.padding(top = nnSpace.tight),
                )
            }
            // Output uses the same two-line preview and ellipsis as the title, but in the softer
            // ink2 colour. Null or empty output shows no block.
            command.output?.takeIf { it.isNotEmpty() }?.let { raw ->
                val shown = raw.trimEnd()
                val outPreview = shown.lineSequence().take(COMMAND_PREVIEW_LINES).joinToString("\n")
                CodeBlockV2(
                    text = if (outPreview.length < shown.length) "$outPreview\n…" else outPreview,
                    color = colors.ink2,
                    modifier = Modifier.padding(top = nnSpace.tight),
                )
            }
        }
    }
}
