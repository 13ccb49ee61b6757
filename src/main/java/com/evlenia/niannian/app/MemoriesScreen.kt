/*
 * Renders the memories screen: the view model's UiState is collected and, on entry, memories, the
 * user profile and sessions are reloaded. The state and a MemoriesActions bundle of view-model
 * callbacks then go to MemoriesContent. That content keeps only one piece of its own state, the
 * clear-confirmation flag, and otherwise redraws from UiState. Rows, the profile card, the undo
 * bar and the composer only raise callbacks, and edits, saves, deletes and undo reach the view
 * model and come back as a new UiState. The screen stacks a header, a hint, the profile card, the
 * memory list or empty text, an optional undo bar, and the composer pinned at the bottom.
 */
package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnInputRow
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnNote
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.PulsingDot
import com.evlenia.niannian.app.ui.UndoBar
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
fun MemoriesScreen(vm: ChatViewModel, onBack: () -> Unit) {
    // collectAsState recomposes this screen each time the view model emits a new UiState.
    val state by vm.state.collectAsState()
    // Routes the system back gesture to onBack instead of the default back handling.
    BackHandler(onBack = onBack)
    // A Unit key runs this block once each time the screen enters composition, not on
    // recomposition, calling the three loads in this order.
    LaunchedEffect(Unit) {
        vm.refreshMemories()
        vm.loadUserProfile()
        vm.refreshSessions()
    }
    // MemoriesActions is built from positional arguments, so this order must match its
    // constructor; callbacks that share a function type would still compile if swapped and would
    // then be wired to the wrong action.
    MemoriesContent(
        state = state,
        onBack = onBack,
        actions = MemoriesActions(
            vm::beginEditMemory,
            vm::switchSession,
            vm::deleteMemory,
            vm::undoMemoryDelete,
            vm::clearUndoableMemory,
            vm::onMemoryDraftChange,
            vm::setMemoryDraftKind,
            vm::saveMemory,
            vm::cancelMemoryEdit,
            vm::refreshUserProfile,
            vm::clearMemories,
        ),
    )
}

/**
 * Takes plain state and callbacks rather than the view model, so it can be composed with any
 * UiState and MemoriesActions.
 */
@Composable
internal fun MemoriesContent(
    state: UiState,
    onBack: () -> Unit,
    actions: MemoriesActions,
) {
    val c = NnTheme.colors
    // Held with remember, not rememberSaveable, so an open confirmation dialog is lost on
    // configuration change.
    var confirmClear by remember { mutableStateOf(false) }
    // Rebuilt only when the sessions list changes; with duplicate ids associate keeps the last,
    // e.g. sessions (a,"X") and (a,"Y") give a → "Y".
    val titlesById = remember(state.sessions) { state.sessions.associate { it.id to it.title } }
    Column(Modifier.fillMaxSize().background(c.canvas).statusBarsPadding()) {
        // The clear action appears only when at least one memory exists, and it only opens the
        // confirmation dialog below.
        AiScreenHeader(
            title = stringResource(R.string.memories_title),
            onBack = onBack,
            backLabel = stringResource(R.string.memories_back),
            content = {
                if (state.memories.isNotEmpty()) {
                    AiTextButton(
                        text = stringResource(R.string.memory_clear),
                        onClick = { confirmClear = true },
                    )
                }
            },
        )
        Text(
            text = stringResource(R.string.memories_hint),
            style = nnType.bodySm,
            color = c.ink3,
            modifier = Modifier.padding(horizontal = nnSpace.s8, vertical = nnSpace.related),
        )
        // 用户画像卡
        ProfileCard(
            profile = state.userProfile,
            responseStyle = state.responseStyle,
            refreshing = state.profileRefreshing,
            onRefresh = actions.refreshProfile,
        )
        // Both branches take weight(1f), so the empty text or the list fills the remaining height
        // and the composer stays at the bottom.
        if (state.memories.isEmpty()) {
            Box(
                Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.memory_empty),
                    style = nnType.body,
                    color = c.ink3,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(
                    horizontal = nnSpace.insetPage,
                    vertical = nnSpace.related,
                ),
            ) {
                // All memories sit in one lazy item inside a plain Column, so every row is
                // composed at once rather than on scroll; the list only scrolls as a whole.
                item(key = "memories") {
                    Column {
                        // A memory without a sessionId, or whose session is not in titlesById,
                        // gets a null title, which makes its row show the source caption instead
                        // of a session link.
                        state.memories.forEach { memory ->
                            MemoryRowV2(
                                memory = memory,
                                sessionTitle = memory.sessionId?.let { titlesById[it] },
                                onEdit = { actions.beginEdit(memory) },
                                onOpenSession = {
                                    memory.sessionId?.let {
                                        // The session is switched before leaving this screen, so
                                        // the chat opens on the memory's session; a memory with no
                                        // sessionId does nothing here.
                                        actions.openSession(it)
                                        onBack()
                                    }
                                },
                                onDelete = { actions.delete(memory.id) },
                            )
                        }
                    }
                }
            }
        }
        // The undo bar shows only while undoableMemory is non-null, and is keyed by that memory's
        // id.
        state.undoableMemory?.let {
            UndoBar(
                message = stringResource(R.string.memory_deleted),
                actionLabel = stringResource(R.string.memory_undo),
                onUndo = actions.undoDelete,
                onDismiss = actions.clearUndo,
                keyId = it.id,
            )
        }
        // The same composer handles both adding and editing; editing is true only while
        // editingMemoryId is set, which switches in the cancel button.
        MemoryComposer(
            draft = state.memoryDraft,
            kind = state.memoryDraftKind,
            editing = state.editingMemoryId != null,
            saving = state.memorySaving,
            onDraftChange = actions.draftChange,
            onKindChange = actions.kindChange,
            onSave = actions.save,
            onCancelEdit = actions.cancelEdit,
        )
    }
    // The dialog is outside the Column; confirm calls clearAll and then closes it, while cancel
    // and dismiss only close it.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            confirmButton = {
                TextButton(onClick = { actions.clearAll(); confirmClear = false }) {
                    Text(
                        stringResource(R.string.confirm_action),
                        style = nnType.titleCard,
                        color = NnTheme.colors.dangerFg,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }) {
                    Text(
                        stringResource(R.string.cancel),
                        style = nnType.body,
                        color = NnTheme.colors.ink2,
                    )
                }
            },
            title = {
                Text(
                    stringResource(R.string.memory_clear_confirm),
                    style = nnType.titleCard,
                )
            },
            text = {
                Text(
                    stringResource(R.string.memory_clear_body),
                    style = nnType.body,
                    color = NnTheme.colors.ink2,
                )
            },
        )
    }
}

/** 用户画像卡：画像文本、回复风格与手动刷新。*/
@Composable
private fun ProfileCard(
    profile: String?,
    responseStyle: String?,
    refreshing: Boolean,
    onRefresh: () -> Unit,
) {
    val c = NnTheme.colors
    NnNote(
        title = stringResource(R.string.profile_title),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.insetPage)
            .padding(bottom = nnSpace.group),
    ) {
        // A null profile shows the placeholder in the dimmer ink3; an empty non-null string is
        // shown as is, in ink1.
        Text(
            text = profile ?: stringResource(R.string.profile_empty),
            style = nnType.reading,
            color = if (profile != null) c.ink1 else c.ink3,
        )
        // The style line is hidden when responseStyle is null, empty or only whitespace.
        if (!responseStyle.isNullOrBlank()) {
            Text(
                text = stringResource(R.string.profile_style, responseStyle),
                style = nnType.caption,
                color = c.ink3,
            )
        }
        // While refreshing, the pulsing dot replaces the refresh button, so a refresh cannot be
        // started again until this flag clears; the Box is fixed at controlSm height.
        if (refreshing) {
            Box(Modifier.height(nnSize.controlSm), contentAlignment = Alignment.CenterStart) {
                PulsingDot(color = c.seed, size = NnComponent.Answer.dot)
            }
        } else {
            NnButton(
                text = stringResource(R.string.profile_refresh),
                onClick = onRefresh,
                modifier = Modifier.offset(x = -NnComponent.Button.paddingSm),
                variant = NnButtonVariant.Plain,
                size = NnButtonSize.Sm,
            )
        }
    }
}

/**
 * Any kind other than the three listed, including "fact" and unknown values such as "task", gets
 * the fact label.
 */
@Composable
private fun kindLabel(kind: String): String = when (kind) {
    "preference" -> stringResource(R.string.mem_kind_preference)
    "person" -> stringResource(R.string.mem_kind_person)
    "project" -> stringResource(R.string.mem_kind_project)
    else -> stringResource(R.string.mem_kind_fact)
}

/**
 * Tapping the content column starts an edit, the session caption opens the session, and the trash
 * button deletes; the three targets are separate.
 */
@Composable
internal fun MemoryRowV2(
    memory: UiMemory,
    sessionTitle: String?,
    onEdit: () -> Unit,
    onOpenSession: () -> Unit,
    onDelete: () -> Unit,
) {
    val c = NnTheme.colors
    Row {
        Column(
            Modifier
                .weight(1f)
                .clickable(onClick = onEdit)
                .padding(vertical = nnSpace.group),
            verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            Text(
                text = memory.content,
                style = nnType.body,
                color = c.ink1,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
            ) {
                NnTag(text = kindLabel(memory.kind))
                // With a session title the caption is an underlined one-line link, and the clip
                // before clickable rounds its press ripple. Without a title it shows the chat
                // label when source is "chat_extract", or the manual label for any other source.
                if (sessionTitle != null) {
                    Text(
                        text = stringResource(R.string.memory_from_session, sessionTitle),
                        style = nnType.caption,
                        color = c.ink2,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier
                            .clip(RoundedCornerShape(nnRadius.xs))
                            .clickable(onClick = onOpenSession)
                            .padding(vertical = nnSpace.tight),
                    )
                } else {
                    // 无可打开的会话 → 只显示来源说明
                    Text(
                        text = stringResource(
                            if (memory.source == "chat_extract") R.string.memory_from_chat
                            else R.string.memory_from_manual,
                        ),
                        style = nnType.caption,
                        color = c.ink3,
                    )
                }
            }
        }
        // The Row aligns children to the top, and this Box has a fixed rowSingle height, so the
        // delete button stays centred on the first line even when the content wraps.
        Box(
            modifier = Modifier.height(nnSize.rowSingle),
            contentAlignment = Alignment.Center,
        ) {
            NnIconButton(
                onClick = onDelete,
                contentDescription = stringResource(R.string.memory_delete),
                size = nnSize.controlSm,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_trash),
                    contentDescription = null,
                    modifier = Modifier.size(nnSize.iconMd),
                    tint = c.ink3,
                )
            }
        }
    }
}

// 底部自包含的记录作曲区：类型选 chip 行 + 正文输入
@Composable
private fun MemoryComposer(
    draft: String,
    kind: String,
    editing: Boolean,
    saving: Boolean,
    onDraftChange: (String) -> Unit,
    onKindChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancelEdit: () -> Unit,
) {
    // The composer reads draft, kind, editing and saving from UiState and reports each change back
    // through its callbacks; it keeps no state of its own.
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.insetPage),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            // Chips follow this fixed order, and a chip is selected only when kind equals its
            // string, so a kind outside these four leaves none highlighted.
            listOf("fact", "preference", "person", "project").forEach { k ->
                NnKey(
                    text = kindLabel(k),
                    onClick = { onKindChange(k) },
                    selected = kind == k,
                )
            }
            // In edit mode the weighted Spacer pushes the cancel button to the row's end; in add
            // mode no cancel button is shown.
            if (editing) {
                Spacer(Modifier.weight(1f))
                NnButton(
                    text = stringResource(R.string.cancel),
                    onClick = onCancelEdit,
                    variant = NnButtonVariant.Plain,
                    size = NnButtonSize.Sm,
                )
            }
        }
        // Submission is blocked for a blank or whitespace-only draft and while saving; the
        // navigation-bar and IME padding keep the input above the system bar and the keyboard.
        NnInputRow(
            value = draft,
            onValueChange = onDraftChange,
            placeholder = stringResource(R.string.memory_add_placeholder),
            onSend = onSave,
            submitDescription = stringResource(R.string.memory_add),
            canSubmit = draft.isNotBlank() && !saving,
            sending = saving,
            modifier = Modifier
                .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
                .navigationBarsPadding()
                .imePadding(),
        )
    }
}
