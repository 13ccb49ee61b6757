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
import com.evlenia.niannian.app.hasCameraApp
import com.evlenia.niannian.app.ui.AiCircleIconButton
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.io.File

/** 命令预览折叠显示的行数。 */
private const val COMMAND_PREVIEW_LINES = 2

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
    onSelectTab: (MainTab) -> Unit,
    onStartIntro: () -> Unit = {},
    signedIn: Boolean,
    onSignIn: () -> Unit,
    /** 交接：把整理好的问题 + 文件发给 agent。null=普通进入。 */
    handoff: WorkbenchHandoff? = null,
    onHandoffConsumed: () -> Unit = {},
    model: AgentViewModel = viewModel(),
) {
    val colors = NnTheme.colors
    val state by model.state.collectAsState()

    // composerFill 合入输入框：放在已有文字之前，不覆盖（用户可能已敲了字）。
    val composerFill = state.composerFill
    var input by remember { mutableStateOf("") }
    // Keyed on composerFill, so each new fill value is merged once. consumeComposerFill then
    // resets it, so the same fill is not applied again. Example: input "abc" with fill "Q" becomes
    // "Q\nabc". A blank input, even whitespace only, is replaced by the fill.
    LaunchedEffect(composerFill) {
        val fill = composerFill ?: return@LaunchedEffect
        input = if (input.isBlank()) fill else fill + "\n" + input
        model.consumeComposerFill()
    }
    // 进入 / 恢复时 enterScreen，暂停时 pauseScreen。
    val lifecycleOwner = LocalLifecycleOwner.current
    // enterScreen runs here and again on ON_RESUME. addObserver replays lifecycle events up to the
    // current state, so a screen that is already resumed gets a second call at once. enterScreen
    // must tolerate being called twice in a row.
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
        // Pausing on dispose covers leaving this composition without an ON_PAUSE, such as
        // switching tabs. The observer is removed first so no further events reach the model.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            model.pauseScreen()
        }
    }

    // 交接：在线、空闲、未在投递且 auth 就绪时投递一次，随后清空；否则先攒着等。
    var pendingHandoff by remember { mutableStateOf(handoff) }
    // A null auth counts as ready. Only a non-null value other than "ready" holds back delivery.
    val authReady = state.auth == null || state.auth == "ready"
    // Every condition in deliverable is a key, so this effect reruns whenever any of them changes.
    // Because pendingHandoff is cleared after delivery, a handoff is delivered at most once.
    LaunchedEffect(pendingHandoff, state.connState, state.turnRunning, state.delivering, state.auth) {
        val h = pendingHandoff ?: return@LaunchedEffect
        val deliverable =
            state.connState == "LIVE" && !state.turnRunning && !state.delivering && authReady
        if (deliverable) {
            model.deliver(h.question, h.files, false)
            pendingHandoff = null
            onHandoffConsumed()
        }
    }

    val context = LocalContext.current
    // 待确认上传的文件（确认弹窗显示期间非空）。
    var confirmFile by remember { mutableStateOf<HandoffFile?>(null) }
    var stagedExpanded by remember { mutableStateOf(false) }
    // 需要附件的示例：选完文件并确认后填入输入框的问题。
    var pendingSheetFill by remember { mutableStateOf<String?>(null) }

    // A failed import returns null. Clearing pendingSheetFill then stops the example question from
    // being filled by a later, unrelated confirmation.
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
            pendingSheetFill = null
            return@rememberLauncherForActivityResult
        }
        onImport(readWorkbenchImport(context, uri, WORKBENCH_UPLOAD_MAX))
    }
    val pickImage = rememberLauncherForActivityResult(PickImageCompat()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        onImport(readWorkbenchImport(context, uri, WORKBENCH_UPLOAD_MAX))
    }
    // 拍照：目标文件路径暂存在 cameraFile，拍完后进入确认弹窗。
    var cameraFile by rememberSaveable { mutableStateOf<String?>(null) }
    // Checked once per composition lifetime. A camera app installed while the screen is open is
    // not seen until it is recreated.
    val hasCamera = remember { hasCameraApp(context) }
    // The path is cleared before the saved check, so a cancelled or failed shot never leaves a
    // stale path for the next capture.
    val takePicture = rememberLauncherForActivityResult(TakePictureTo()) { saved ->
        val path = cameraFile
        cameraFile = null
        if (saved && path != null) {
            confirmFile = model.importCapture(File(path), context)
        }
    }

    // The file is already written to the workspace when this dialog shows, so every way out other
    // than confirm deletes it. A failing delete does not stop the dialog from closing.
    confirmFile?.let { f ->
        // 取消：删掉已落地的文件并清掉待填问题。
        val discard = {
            runCatching { File(f.path).delete() }
            confirmFile = null
            pendingSheetFill = null
        }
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

    // Background comes before the inset paddings so the canvas colour fills behind the system
    // bars. imePadding keeps the input row above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.canvas)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
    ) {
        MainTopBar(
            tab = MainTab.WORK,
            onSelectTab = onSelectTab,
            onOpenDrawer = onOpenDrawer,
            actions = if (signedIn) {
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
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.workbench_privacy)) },
                                onClick = {
                                    showMenu = false
                                    showPrivacy = true
                                },
                            )
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.workbench_reset), color = colors.dangerFg) },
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

        if (showReset) {
            AlertDialog(
                onDismissRequest = { showReset = false },
                confirmButton = {
                    AiDialogButton(
                        text = stringResource(R.string.workbench_reset_confirm_go),
                        onClick = { showReset = false; model.resetWorkspace() },
                        isPrimary = true,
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
            WorkbenchIntroCard(onSignIn = onSignIn, onStart = { showPrivacy = true }, modifier = Modifier.weight(1f))
            // Returning here means nothing below composes when signed out. The intro card's
            // weight(1f) takes the whole remaining height.
            return@Column
        }

        // 连接状态行。
        StatusRow(
            connState = state.connState,
        )

        // 重置中提示。
        if (state.resetting) {
            Text(
                text = stringResource(R.string.workbench_resetting),
                color = colors.ink3,
                modifier = Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.s1),
                style = nnType.caption,
            )
        }

        // 需要激活时显示激活卡片。
        if (agentNeedsActivation(state.auth)) {
            // The expired variant is chosen only when auth is exactly "required_expired".
            OnboardCard(
                required = state.auth == "required_expired",
                held = state.heldPrompt != null,
                onActivate = { model.openOnboarding() },
                onDismiss = { showPrivacy = true },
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
                Text(
                    text = msg,
                    color = colors.dangerFg,
                    maxLines = if (expanded) Int.MAX_VALUE else COMMAND_PREVIEW_LINES,
                    overflow = TextOverflow.Ellipsis,
                    style = nnType.caption,
                    modifier = Modifier.weight(1f).padding(vertical = nnSpace.s1),
                )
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
            onNotice = { input = it },
            onLink = { fill ->
                pendingSheetFill = fill
                pickFile.launch("*/*")
            },
            onAction = onStartIntro,
            modifier = Modifier.weight(1f),
        )

        // 链接取回请求，每条一行。
        for (link in state.linkRequests) {
            LinkRetrieveRow(
                link = link,
                retrieving = link in state.retrieving,
                retrieved = state.retrieved[link],
                onRetrieve = { model.retrieveFile(link) },
                onOpen = { model.openLink(link, context) },
                onSave = { state.retrieved[link]?.let { shareRetrievedFile(context, it) } },
                onSaveKb = { model.saveRetrievedToKb(link) },
                onDismiss = { model.dismissLinkRequest(link) },
            )
        }

        // 审批面板：只显队首，并告知其后还有几条。
        state.approvals.firstOrNull()?.let { req ->
            ApprovalPanel(
                request = req,
                remaining = state.approvals.size - 1,
                onDecision = { d -> model.decide(req, d) },
            )
        }

        // 输入栏。
        InputRow(
            input = input,
            onInput = { input = it },
            turnRunning = state.turnRunning,
            staged = state.staged,
            delivering = state.delivering,
            canAttach = stagedExpanded,
            onCanAttach = { stagedExpanded = it },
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
            onSend = { model.deliver(input, state.staged) },
        )

    }
}
