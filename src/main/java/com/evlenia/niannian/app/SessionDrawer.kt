/*
 * Builds the navigation drawer sheet and the swipe-to-delete session row it lists. SessionDrawer
 * keeps a local search query, clears it when the drawer closes, and switches the list between flat
 * search results and sessions grouped by day. Optional recent workbench and studio sections and a
 * block of page entries follow, all in one LazyColumn so they scroll together. Every action leaves
 * through a callback, so the only state the drawer holds is the query. SessionRow pairs an
 * anchored drag state with a delete button placed beneath the row.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.agent.AgentThreadInfo
import com.evlenia.niannian.app.agent.WorkSummary
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnGroupLabel
import com.evlenia.niannian.app.ui.NnRow
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTextField
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import com.talsania.core.AssistantKind
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** 会话行左滑露出的删除键宽度。 */
private val DeleteRevealWidth = 72.dp

/** 抽屉里列出的最近工作台任务 / 画室作品条数。 */
private const val RECENT_LIMIT = 5

/**
 * 会话侧栏：新建会话（通用助手 / 管家）、搜索、按今天 / 更早分组的会话列表（左滑删除），
 * 登录后的最近工作台任务与画室作品，以及任务、资料库、模型、设置、额度入口。
 */
@Composable
internal fun SessionDrawer(
    state: DrawerState,
    sessions: List<UiSession>,
    currentSessionId: String,
    deviceTierLow: Boolean,
    hasLlmModel: Boolean,
    onNewSession: (AssistantKind) -> Unit,
    onSessionSelected: (String) -> Unit,
    searchFn: (String) -> List<UiSession>,
    recentTasks: List<AgentThreadInfo>?,
    onNewTask: () -> Unit,
    onThreadSelected: (String) -> Unit,
    recentWorks: List<WorkSummary>?,
    onNewWork: () -> Unit,
    onWorkSelected: (String) -> Unit,
    onTasks: () -> Unit,
    onKnowledge: () -> Unit,
    onSettings: () -> Unit,
    onModels: () -> Unit,
    signedIn: Boolean,
    credits: Long?,
    onCredits: () -> Unit,
    onClose: () -> Unit,
    onDeleteSession: (String) -> Unit,
) {
    val c = NnTheme.colors
    // A plain remember keeps the query across recompositions but not after the sheet leaves
    // composition.
    var query by remember { mutableStateOf("") }
    // 抽屉收起后清掉搜索词，下次打开看到完整列表。
    LaunchedEffect(state.isClosed) { if (state.isClosed) query = "" }
    // Recomputed on every recomposition, so the today/earlier split follows the current day
    // whenever the drawer redraws.
    val todayStart = todayStartMillis()
    ModalDrawerSheet(
        Modifier.fillMaxWidth(NnComponent.Drawer.widthFraction).widthIn(max = NnComponent.Drawer.maxWidth),
        drawerContainerColor = c.canvas,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(start = NnComponent.Row.paddingX, end = nnSpace.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.sessions_open), Modifier.weight(1f), color = c.ink1, style = nnType.titleSection)
            TopBarIconButton(R.drawable.ic_close, stringResource(R.string.sessions_close), onClose, c.ink2)
        }
        Column(
            Modifier.fillMaxWidth().padding(horizontal = NnComponent.Row.paddingX),
            verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            NnButton(stringResource(R.string.session_new_general), { onNewSession(AssistantKind.GENERAL) },
                Modifier.fillMaxWidth(), variant = NnButtonVariant.Secondary, size = NnButtonSize.Md)
            NnButton(stringResource(R.string.session_new_butler), { onNewSession(AssistantKind.BUTLER) },
                Modifier.fillMaxWidth(), variant = NnButtonVariant.Secondary, size = NnButtonSize.Md)
            // This is only a hint: the butler button above stays enabled even without a model.
            if (!hasLlmModel) Text(stringResource(R.string.assistant_butler_need_model), color = c.ink3, style = nnType.caption)
            NnTextField(query, { query = it }, "搜索对话", Modifier.fillMaxWidth(), singleLine = true)
        }
        // 条目不带 key：列表按位置保持滚动，新会话出现在顶部。
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            if (query.isNotBlank()) {
                // searchFn runs on every pass of the list content while the query is non-blank,
                // and its results appear in one flat list with no group labels.
                val found = searchFn(query)
                items(found.size) { SessionItemContent2(found, currentSessionId, onSessionSelected, onDeleteSession)(this, it) }
            } else {
                // Sorting before partitioning keeps both groups newest first, and a session
                // created exactly at todayStart counts as today.
                val (today, earlier) = sessions.sortedByDescending { it.createdAt }.partition { it.createdAt >= todayStart }
                for ((label, group) in listOf(R.string.session_group_today to today, R.string.session_group_earlier to earlier)) {
                    // An empty group adds neither a label nor rows, so when every session is older
                    // the today label does not appear.
                    if (group.isEmpty()) continue
                    item { NnGroupLabel(stringResource(label)) }
                    items(group.size) { SessionItemContent(group, currentSessionId, onSessionSelected, onDeleteSession)(this, it) }
                }
            }
            // A null list hides the section, while an empty list still shows the header and its
            // new-task button with no rows. Threads without updatedAtSec sort as 0, after every
            // dated thread, and only the first five are kept.
            recentTasks?.let { threads ->
                val recent = threads.sortedByDescending { it.updatedAtSec ?: 0L }.take(RECENT_LIMIT)
                item { WorkSectionHeaderItem(onNewTask)(this) }
                items(recent.size) { WorkThreadItemContent(recent, onThreadSelected)(this, it) }
            }
            // Same rules as tasks: a null list hides the section, and only the five most recently
            // updated works are listed.
            recentWorks?.let { works ->
                val recent = works.sortedByDescending { it.updatedAt }.take(RECENT_LIMIT)
                item { StudioSectionHeaderItem(onNewWork)(this) }
                items(recent.size) { i ->
                    SessionDrawerWorkItem(recent) { w -> onWorkSelected(w.workId) }(this, i)
                }
            }
            // 页面入口排在列表末尾，随列表一起滚动
            item {
                NnDivider()
                DrawerEntry(R.drawable.ic_tab_tasks, stringResource(R.string.tasks_title), onTasks)
                DrawerEntry(R.drawable.ic_book, stringResource(R.string.kb_title), onKnowledge)
                DrawerEntry(R.drawable.ic_chip, stringResource(R.string.models_title), onModels)
                DrawerEntry(R.drawable.ic_tab_settings, stringResource(R.string.settings_title), onSettings)
                // The credits entry appears only when signed in; a null credits value shows the
                // entry without a number.
                if (signedIn) {
                    DrawerEntry(R.drawable.ic_toll, stringResource(R.string.drawer_credits_unit), onCredits) {
                        credits?.let { Text(it.toString(), color = c.ink2, style = nnType.bodySm) }
                    }
                }
            }
        }
    }
}

/** 抽屉底部的入口行：图标 + 名称，可带尾部内容。 */
@Composable
private fun DrawerEntry(icon: Int, label: String, onClick: () -> Unit, trailing: @Composable () -> Unit = {}) {
    val c = NnTheme.colors
    // The label takes the remaining width, which pushes the trailing content to the end edge of
    // the row.
    NnRow(onClick = onClick) {
        Icon(painterResource(icon), null, Modifier.size(NnComponent.Drawer.iconSize), tint = c.ink2)
        Text(label, Modifier.weight(1f), color = c.ink1, style = nnType.body)
        trailing()
    }
}

/** 会话行：点选切换；左滑露出删除键。 */
@Composable
internal fun SessionRow(session: UiSession, active: Boolean, onSelect: (String) -> Unit, onDelete: (String) -> Unit) {
    val c = NnTheme.colors
    // The 72 dp reveal width in pixels; at a density of 2.0 this is 144 px, the distance the row
    // travels to reach the Open anchor.
    val revealPx = with(LocalDensity.current) { DeleteRevealWidth.toPx() }
    // Keyed on the session id and the pixel width, so a row slot showing another session, or a
    // density change, starts from a new closed state instead of inheriting an open one.
    val drag = remember(session.id, revealPx) {
        AnchoredDraggableState(
            SessionDragValue.Closed,
            DraggableAnchors {
                SessionDragValue.Closed at 0f
                SessionDragValue.Open at -revealPx
            },
        )
    }
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxWidth().height(NnComponent.SideItem.height)) {
        // 删除键垫在行下面，左滑后露出
        Box(
            Modifier.align(Alignment.CenterEnd).width(DeleteRevealWidth).fillMaxHeight().background(c.dangerFill)
                .clickable {
                    // The close is launched, not awaited, so onDelete runs immediately while the
                    // row animates back.
                    scope.launch { drag.closeSessionDrag() }
                    onDelete(session.id)
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(R.drawable.ic_trash), stringResource(R.string.session_delete), tint = c.onDanger)
        }
        // The row is offset by the drag position. Before the anchors settle the offset is NaN, and
        // it is drawn as 0 so the row starts closed.
        Row(
            Modifier
                .offset { IntOffset(drag.offset.takeUnless { it.isNaN() }?.roundToInt() ?: 0, 0) }
                .anchoredDraggable(drag, Orientation.Horizontal)
                .fillMaxSize()
                .background(if (active) c.sunken else c.canvas)
                .clickable {
                    // 露着删除键时，点行先收回
                    if (drag.currentValue == SessionDragValue.Open) scope.launch { drag.closeSessionDrag() }
                    else onSelect(session.id)
                }
                .padding(horizontal = NnComponent.Row.paddingX),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            // A blank title falls back to the default title resource; one line with an ellipsis
            // keeps the fixed row height.
            Text(
                session.title.ifBlank { stringResource(R.string.default_session_title) },
                Modifier.weight(1f),
                color = if (active) c.ink1 else c.ink2,
                style = nnType.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Only butler sessions get a tag; general sessions show the title alone.
            if (session.assistant == AssistantKind.BUTLER) NnTag(stringResource(R.string.assistant_butler_name))
        }
    }
}

/** 分区标题加一个新建按钮。 */
@Composable
private fun SectionHeader(title: String, action: String, onAction: () -> Unit) {
    // The group label takes the remaining width, so the small plain button sits at the end.
    Row(Modifier.fillMaxWidth().padding(end = nnSpace.tight), verticalAlignment = Alignment.CenterVertically) {
        NnGroupLabel(title, Modifier.weight(1f))
        NnButton(action, onAction, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
    }
}

/** 工作台分区标题：带「新任务」。 */
@Composable
internal fun WorkSectionHeader(onNewTask: () -> Unit) =
    SectionHeader(stringResource(R.string.main_tab_work), stringResource(R.string.workbench_menu_new), onNewTask)

/** 画室分区标题：带「新作品」。 */
@Composable
internal fun StudioSectionHeader(onNewWork: () -> Unit) =
    SectionHeader(stringResource(R.string.main_tab_studio), stringResource(R.string.studio_new), onNewWork)

/** 最近的工作台任务。 */
@Composable
internal fun WorkThreadRow(info: AgentThreadInfo, onClick: () -> Unit) {
    // Only the thread preview is shown, cut to a single line.
    NnRow(onClick = onClick) {
        Text(info.preview, Modifier.weight(1f), color = NnTheme.colors.ink2, style = nnType.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** 最近的画室作品：标题，版本数与更新日期。 */
@Composable
internal fun StudioWorkRow(work: WorkSummary, onClick: () -> Unit) {
    val c = NnTheme.colors
    NnRow(onClick = onClick, twoLine = true) {
        Column(Modifier.weight(1f)) {
            Text(work.title.ifBlank { stringResource(R.string.studio_new_title) }, color = c.ink1, style = nnType.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The pattern comes from a string resource and is formatted in the device locale; the
            // formatter is rebuilt each time the row composes.
            val date = SimpleDateFormat(stringResource(R.string.home_task_date_pattern), Locale.getDefault()).format(Date(work.updatedAt))
            // The meta template receives the version count first and the formatted date second.
            Text(stringResource(R.string.studio_work_meta, work.count, date), color = c.ink3, style = nnType.caption)
        }
    }
}
