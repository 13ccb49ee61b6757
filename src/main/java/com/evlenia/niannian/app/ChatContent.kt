package com.evlenia.niannian.app

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.ErrorBanner
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnSubmitButton
import com.evlenia.niannian.app.ui.nnComposerCard
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import com.talsania.core.AssistantKind
import com.talsania.core.AvatarPose
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 一次从相册最多选几张。 */
private const val MAX_PICK_IMAGES = 9

/** 首页「今日待办」直接列出的条数，其余收进一行。 */
private const val HOME_TASKS_SHOWN = 2

/**
 * 对话 tab：顶栏（侧栏入口、三 tab、头像）、消息列表（空会话时是首页）、输入区与附件面板。
 */
@Composable
internal fun ChatContent(
    vm: ChatViewModel,
    state: UiState,
    onSelectTab: (MainTab) -> Unit,
    onOpenTasks: () -> Unit,
    onOpenModels: () -> Unit,
    onHandoffToWorkbench: (WorkbenchSuggestInfo) -> Unit,
    navHint: Boolean,
    onNavHintDismiss: () -> Unit,
    loginGate: (() -> Unit) -> Unit,
    backgroundSetupRequired: Boolean,
    backgroundSettingsOpened: Boolean,
    onOpenDrawer: () -> Unit,
) {
    val c = NnTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val attachPanelOpen = remember { mutableStateOf(false) }
    // 看大图：路径与是否给「存入资料库」
    var viewer by rememberSaveable { mutableStateOf<Pair<String, Boolean>?>(null) }
    // 首页「先选文件」的 chip：选完文件后把它的文字填进输入框
    var pendingFill by rememberSaveable { mutableStateOf<String?>(null) }
    var cameraPath by rememberSaveable { mutableStateOf<String?>(null) }
    val cameraAvailable = remember { hasCameraApp(context) }
    val cameraFailed = stringResource(R.string.attachment_camera_failed)

    val takePicture = rememberLauncherForActivityResult(TakePictureTo()) { ok ->
        val path = cameraPath ?: return@rememberLauncherForActivityResult
        cameraPath = null
        scope.launch(Dispatchers.IO) { addCameraAttachment(context, File(path), vm::addAttachments, ok) { vm.setError(cameraFailed) } }
    }
    val pickImages = rememberLauncherForActivityResult(PickImagesCompat(MAX_PICK_IMAGES)) { uris ->
        scope.launch(Dispatchers.IO) { ImagePickerImportAction(uris, context, vm::addAttachments, vm::onAttachmentRejected).run() }
    }
    // 语音对话的录音权限 launcher：授权后进入语音对话（同任务页的麦克风）。
    val voiceLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.toggleVoiceMode()
    }
    val pickFiles = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        val fill = pendingFill
        pendingFill = null
        scope.launch(Dispatchers.IO) {
            FilePickerImportAction(uris, context, vm::onAttachmentRejected, vm::addAttachments) { picked ->
                if (picked && fill != null) vm.onInputChange(fill)
            }.run()
        }
    }

    Column(
        Modifier.fillMaxSize().background(c.canvas).statusBarsPadding().navigationBarsPadding().imePadding(),
    ) {
        MainTopBar(MainTab.CHAT, onSelectTab, onOpenDrawer) { AssistantBadge(vm, state, loginGate) }
        if (navHint) {
            Row(
                Modifier.fillMaxWidth().background(c.sunken).padding(horizontal = NnComponent.Row.paddingX),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.nav_hint_moved), Modifier.weight(1f), color = c.ink2, style = nnType.bodySm)
                NnButton(stringResource(R.string.nav_hint_dismiss), onNavHintDismiss, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
            }
        }
        state.error?.let { text ->
            val action = state.bannerAction
            ErrorBanner(
                text,
                Modifier.padding(horizontal = nnSpace.related, vertical = nnSpace.tight),
                onDismiss = { vm.setError(null) },
                actionLabel = action?.let { stringResource(R.string.butler_open_models) },
                onAction = { if (action?.kind == BannerAction.Kind.OPEN_MODELS) onOpenModels() },
            )
        }
        Box(
            Modifier.weight(1f).fillMaxWidth()
                .pointerInput(Unit, ChatDismissPanelOnTouchHandler(attachPanelOpen)),
        ) {
            if (state.messages.isEmpty() && !state.generating && !state.imageGenerating) {
                HomeContent(state, vm, onOpenTasks) { chip ->
                    val fill = context.getString(chip.fill)
                    if (chip.pickFirst) {
                        pendingFill = fill
                        pickFiles.launch(arrayOf("*/*"))
                    } else {
                        vm.onInputChange(fill)
                    }
                }
            } else {
                MessageList(
                    state, vm, onOpenTasks, onOpenModels, onHandoffToWorkbench, loginGate,
                    backgroundSetupRequired, backgroundSettingsOpened,
                ) { path, saveToKb -> viewer = path to saveToKb }
            }
        }
        Composer(
            state = state,
            vm = vm,
            attachPanelOpen = attachPanelOpen.value,
            onToggleAttach = { attachPanelOpen.value = !attachPanelOpen.value },
            // 在语音对话里点只退出，否则先要 RECORD_AUDIO
            onVoice = { if (state.voiceMode) vm.toggleVoiceMode() else voiceLauncher.launch(Manifest.permission.RECORD_AUDIO) },
        )
        AttachPanel(
            visible = attachPanelOpen.value,
            cameraAvailable = cameraAvailable,
            fileState = if (state.imageMode) AttachFileState.DISABLED_IMAGE_MODE else AttachFileState.ENABLED,
            onCamera = {
                attachPanelOpen.value = false
                val file = runCatching { createCameraFile(context) }.getOrNull()
                if (file == null) {
                    vm.setError(cameraFailed)
                } else {
                    cameraPath = file.absolutePath
                    runCatching { takePicture.launch(file) }.onFailure {
                        cameraPath = null
                        file.delete()
                        vm.setError(cameraFailed)
                    }
                }
            },
            onPhotos = {
                attachPanelOpen.value = false
                pickImages.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            onFiles = {
                attachPanelOpen.value = false
                pickFiles.launch(arrayOf("*/*"))
            },
            onFilesUnavailable = { vm.setError(context.getString(R.string.attach_file_unavailable_image_mode)) },
            modifier = Modifier.padding(horizontal = nnSpace.related).padding(bottom = nnSpace.related),
        )
    }

    viewer?.let { (path, saveToKb) -> ImageViewerDialog(path, showSaveToKb = saveToKb, onDismiss = { viewer = null }) }
    state.kbSourceActions?.let { file ->
        AlertDialog(
            onDismissRequest = vm::closeKbSourceActions,
            title = { Text(file.displayName) },
            confirmButton = {
                AiDialogButton(stringResource(R.string.kb_open), {
                    vm.reportKbOpen(openKbFile(context, file))
                    vm.closeKbSourceActions()
                }, primary = true)
            },
            dismissButton = {
                AiDialogButton(stringResource(R.string.kb_share), {
                    vm.reportKbShare(shareKbFile(context, file))
                    vm.closeKbSourceActions()
                })
            },
        )
    }
}

/** 顶栏右侧的头像：当前助手；点一下用另一位助手开新对话（通用助手未登录时先登录）。 */
@Composable
private fun AssistantBadge(vm: ChatViewModel, state: UiState, loginGate: (() -> Unit) -> Unit) {
    val butler = state.currentAssistant == AssistantKind.BUTLER
    val other = if (butler) AssistantKind.GENERAL else AssistantKind.BUTLER
    val poseLabelRes = when (state.avatar.bar) {
        AvatarPose.STANDBY -> R.string.avatar_pose_standby
        AvatarPose.LISTENING -> R.string.avatar_pose_listening
        AvatarPose.THINKING -> R.string.avatar_pose_thinking
        AvatarPose.SPEAKING -> R.string.avatar_pose_speaking
        AvatarPose.WAITING -> R.string.avatar_pose_waiting
        AvatarPose.PAUSED -> R.string.avatar_pose_paused
    }
    TopBarBadge(
        active = butler,
        style = state.avatarStyle,
        pose = state.avatar.bar,
        onClick = {
            if (other == AssistantKind.GENERAL && state.generalNeedsLogin) loginGate { vm.newSession(other) }
            else vm.newSession(other)
        },
        a11y = assistantName(state.currentAssistant),
        stateLabel = stringResource(poseLabelRes),
        switchLabel = stringResource(R.string.assistant_switch_to, assistantName(other)),
        event = state.avatarCue,
    )
}

/** 消息列表：贴底时跟着新内容滚；用户往上翻后停下，并给出「回到最新」。 */
@Composable
private fun MessageList(
    state: UiState,
    vm: ChatViewModel,
    onOpenTasks: () -> Unit,
    onOpenModels: () -> Unit,
    onHandoffToWorkbench: (WorkbenchSuggestInfo) -> Unit,
    loginGate: (() -> Unit) -> Unit,
    backgroundSetupRequired: Boolean,
    backgroundSettingsOpened: Boolean,
    onOpenImage: (String, Boolean) -> Unit,
) {
    val c = NnTheme.colors
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val stickToBottom = remember { mutableStateOf(true) }
    val content = rememberUpdatedState(
        listOf<Any>(state.messages.size, state.streaming.length, state.reasoning.length, state.generating, state.archiveReceipts.size)
    )
    LaunchedEffect(listState) { snapshotFlow { content.value }.collect(ScrollToLatestCollector(listState, stickToBottom)) }
    LaunchedEffect(listState) { snapshotFlow { !listState.canScrollForward }.collect(StickToBottomCollector(stickToBottom)) }
    // 手指拖动列表即不再贴底
    LaunchedEffect(listState) {
        listState.interactionSource.interactions.collect { if (it is DragInteraction.Start) stickToBottom.value = false }
    }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.block),
            verticalArrangement = Arrangement.spacedBy(nnSpace.block),
        ) {
            itemsIndexed(state.messages) { index, msg ->
                ChatMessageRow(
                    msg, index, state, vm, onOpenTasks, onOpenModels, onHandoffToWorkbench, loginGate,
                    backgroundSetupRequired, backgroundSettingsOpened, onOpenImage,
                )
                if (index == state.archiveAnchor) state.archiveReceipts.forEach { ArchiveReceiptRow(it, vm) }
            }
            if (state.generating && state.streaming.isEmpty()) {
                item(content = if (state.reasoning.isNotEmpty()) thinkingReasoningPanel(state) else thinkingEmptyPanel(state))
            }
            if (state.streaming.isNotEmpty()) item { AiMessageItem(state)(this) }
            if (state.imageGenerating) {
                item { ThinkingPanel("", stringResource(R.string.image_generating), state.thinkingAssistant()) }
            }
        }
        if (!stickToBottom.value && listState.canScrollForward) {
            val icon = remember(c) { ScrollToLatestIcon(c) }
            val label = stringResource(R.string.chat_scroll_to_latest)
            Box(
                Modifier.align(Alignment.BottomCenter).padding(bottom = nnSpace.related)
                    .size(nnSize.controlMd).clip(CircleShape).background(c.raised)
                    .clickable {
                        stickToBottom.value = true
                        scope.launch(block = scrollToLatestAction(listState))
                    }
                    .semantics { contentDescription = label },
                contentAlignment = Alignment.Center,
            ) { with(icon) { Content() } }
        }
    }
}

/** 空会话的首页：问候与日期、今日待办、往日回顾、建议 chip。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun HomeContent(state: UiState, vm: ChatViewModel, onOpenTasks: () -> Unit, onChip: (HomeChip) -> Unit) {
    val c = NnTheme.colors
    val todayStart = todayStartMillis()
    val dayEnd = todayStart + 86_400_000L
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    val greeting = when {
        hour < 12 -> R.string.greeting_morning
        hour < 18 -> R.string.greeting_afternoon
        else -> R.string.greeting_evening
    }
    // 今天到期或已逾期、还没做完的任务，按时间排
    val today = state.tasks
        .filter { t -> t.status != "done" && t.status != "cancelled" && (t.dueAt ?: Long.MAX_VALUE) < dayEnd }
        .sortedBy { it.dueAt }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = nnSpace.insetPage, vertical = nnSpace.section),
        verticalArrangement = Arrangement.spacedBy(nnSpace.block),
    ) {
        Column {
            Text(stringResource(greeting), color = c.ink1, style = nnType.display)
            Text(SimpleDateFormat(stringResource(R.string.home_date_pattern), Locale.getDefault()).format(Date()), color = c.ink3, style = nnType.bodySm)
        }
        if (today.isNotEmpty()) {
            NnCard(Modifier.fillMaxWidth(), onClick = onOpenTasks) {
                Text(stringResource(R.string.home_today_title), color = c.ink1, style = nnType.titleCard)
                val overdue = today.count { (it.dueAt ?: Long.MAX_VALUE) < todayStart }
                Text(
                    if (overdue > 0) stringResource(R.string.home_today_count_overdue, overdue) else stringResource(R.string.home_today_count, today.size),
                    color = c.ink3, style = nnType.caption,
                )
                today.take(HOME_TASKS_SHOWN).forEach { t ->
                    Row(Modifier.padding(top = nnSpace.tight), horizontalArrangement = Arrangement.spacedBy(nnSpace.tight)) {
                        Text(taskClock(t, todayStart), color = c.ink3, style = nnType.bodySm)
                        Text(t.title, color = c.ink1, style = nnType.bodySm, maxLines = 1)
                    }
                }
                val hidden = today.drop(HOME_TASKS_SHOWN)
                if (hidden.isNotEmpty()) {
                    Row(Modifier.padding(top = nnSpace.tight)) { with(TodayTasksRowContent(hidden, hidden.first(), todayStart, c)) { invoke() } }
                }
            }
        }
        state.recall?.let { r ->
            NnCard(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.recall_title), color = c.ink1, style = nnType.titleCard)
                Text(stringResource(R.string.recall_about, r.taskTitle), color = c.ink3, style = nnType.caption)
                Text(r.memoryText, color = c.ink2, style = nnType.body)
                Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.tight)) {
                    NnButton(stringResource(R.string.recall_open), {
                        state.tasks.find { it.id == r.taskId }?.let(vm::openDetailTask) ?: onOpenTasks()
                    }, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
                    NnButton(stringResource(R.string.recall_dismiss), vm::dismissRecall, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
                }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(nnSpace.tight), verticalArrangement = Arrangement.spacedBy(nnSpace.tight)) {
            homeChips(butler = state.currentAssistant == AssistantKind.BUTLER, taskSupported = true).forEach { chip ->
                Box(
                    Modifier.clip(RoundedCornerShape(NnComponent.ChipAction.radius)).background(c.sunken)
                        .clickable { onChip(chip) }
                        .padding(horizontal = NnComponent.ChipAction.paddingX, vertical = nnSpace.tight),
                ) { Text(stringResource(chip.label), color = c.ink2, style = nnType.bodySm) }
            }
        }
    }
}

/** 输入区：待发附件、附件开关、输入框与发送 / 停止 / 语音键，下面一行是生图模式。 */
@Composable
private fun Composer(state: UiState, vm: ChatViewModel, attachPanelOpen: Boolean, onToggleAttach: () -> Unit, onVoice: () -> Unit) {
    val c = NnTheme.colors
    val sendState = when {
        state.generating || state.imageGenerating -> SendState.Stop
        state.voiceMode -> SendState.Voice
        state.input.isNotBlank() || state.pendingAttachments.isNotEmpty() -> SendState.Ready
        else -> SendState.Empty
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = nnSpace.related, vertical = nnSpace.tight)) {
        if (state.pendingAttachments.isNotEmpty()) {
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(bottom = nnSpace.tight), horizontalArrangement = Arrangement.spacedBy(nnSpace.tight)) {
                state.pendingAttachments.forEach { att ->
                    Row(
                        Modifier.clip(RoundedCornerShape(NnComponent.Bubble.fileTagRadius)).background(c.sunken)
                            .padding(start = nnSpace.related),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(att.name, color = c.ink2, style = nnType.caption, maxLines = 1)
                        NnIconButton({ vm.removeAttachment(att) }, stringResource(R.string.cancel), size = nnSize.controlSm) {
                            Icon(painterResource(R.drawable.ic_close), null, Modifier.size(nnSize.iconSm), tint = c.ink3)
                        }
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().nnComposerCard(false).padding(horizontal = nnSpace.tight, vertical = nnSpace.tight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            AttachToggleButton(attachPanelOpen, onToggleAttach)
            val placeholder = stringResource(
                when {
                    state.recording -> R.string.input_listening
                    state.imageMode -> R.string.image_mode_placeholder
                    else -> R.string.input_placeholder
                }
            )
            BasicTextField(
                value = state.input,
                onValueChange = vm::onInputChange,
                modifier = Modifier.weight(1f).padding(vertical = nnSpace.related).semantics { contentDescription = placeholder },
                textStyle = nnType.body.copy(color = c.ink1, fontSize = NnComponent.Composer.inputSize, lineHeight = NnComponent.Composer.inputLineHeight),
                maxLines = NnComponent.Composer.maxLines,
                cursorBrush = SolidColor(c.ink1),
                decorationBox = { inner ->
                    Box {
                        if (state.input.isEmpty()) Text(placeholder, color = c.ink3, style = nnType.body)
                        inner()
                    }
                },
            )
            when (sendState) {
                SendState.Ready -> NnSubmitButton(true, false, vm::sendMessage, stringResource(R.string.send))
                SendState.Stop -> NnIconButton(vm::stopGeneration, stringResource(R.string.stop), size = NnComponent.Composer.sendSize, containerColor = c.ink1) {
                    Box(Modifier.size(NnComponent.Composer.stopSize).background(c.canvas, RoundedCornerShape(NnComponent.Composer.stopRadius)))
                }
                SendState.Voice, SendState.Empty -> NnIconButton(onVoice, stringResource(if (sendState == SendState.Voice) R.string.voice_exit else R.string.voice_chat), size = NnComponent.Composer.sendSize) {
                    Icon(
                        painterResource(if (sendState == SendState.Voice) R.drawable.ic_waveform else R.drawable.ic_mic),
                        null, Modifier.size(nnSize.iconMd), tint = c.ink2,
                    )
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = nnSpace.tight)) {
            Box(
                Modifier.clip(RoundedCornerShape(NnComponent.ChipAction.radius))
                    .background(if (state.imageMode) c.ink1 else c.sunken)
                    .clickable(onClick = vm::toggleImageMode)
                    .padding(horizontal = NnComponent.ChipAction.paddingX, vertical = nnSpace.tight),
            ) {
                Text(stringResource(R.string.image_tool_chip), color = if (state.imageMode) c.canvas else c.ink2, style = nnType.bodySm)
            }
        }
    }
}
