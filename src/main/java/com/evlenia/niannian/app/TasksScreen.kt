/*
 * Renders the task screen in Jetpack Compose. TasksScreen collects ChatViewModel state, checks the
 * exact-alarm and calendar permissions, and packs view-model methods into a TasksActions bundle
 * before handing everything to the stateless TasksContent. TasksBodyV2 filters tasks by status and
 * list, groups them by due date relative to the start of today, and emits a LazyColumn of banners,
 * summary cards, filter chips and grouped task cards, followed by an undo bar and the input
 * composer. Task actions flow back up through TasksActions callbacks, while permission prompts and
 * back navigation use separate callbacks. Apart from the calendar-permission flag, the captured
 * current time and a chip scroll position, these composables keep no state of their own.
 */
package com.evlenia.niannian.app

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import com.evlenia.niannian.app.ui.ErrorBanner
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnCardHeader
import com.evlenia.niannian.app.ui.NnCheckRing
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnGroupLabel
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnInputRow
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnNote
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.UndoBar
import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.platform.ReminderPermissions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Task screen entry point: wires the view model, permission launchers and task
// callbacks into the content composable.
@Composable
fun TasksScreen(model: ChatViewModel, onBack: () -> Unit) {
    // Reading state through the delegate makes this composable recompose on every new UiState from
    // the view model; the mic callback below reads it too, to decide between stopping and starting
    // a recording.
    val state by model.state.collectAsState()
    val context = LocalContext.current
    // Intercepts the system back gesture while this screen is composed and routes it to the same
    // onBack that is also passed down to the header.
    BackHandler(onBack = onBack)
    // 任务页的录音权限 launcher：授权后开始录音。
    val voiceLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) model.toggleTaskVoice() }
    // Seeded once from the current permission state. Afterwards only the launcher callback below
    // changes it, so a permission granted or revoked elsewhere, such as in system settings, is not
    // picked up while this composition lives.
    val calendarGranted = remember {
        mutableStateOf(ReminderPermissions.hasCalendarPermission(context))
    }
    val calendarLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        calendarGranted.value = result[Manifest.permission.WRITE_CALENDAR] == true
        // Only the WRITE_CALENDAR result sets the flag, even though READ_CALENDAR is requested as
        // well. A denial sets it false again, which keeps the hint visible, and a calendar resync
        // starts only when write access came back granted.
        if (calendarGranted.value) model.resyncCalendar()
    }
    // The time is captured once when this screen first composes and is never refreshed, so the
    // start of day derived from it in TasksContent stays fixed for as long as the screen stays
    // composed.
    val now = remember { System.currentTimeMillis() }
    // Asks for read and write calendar access together in one system request; it is handed down as
    // the calendar hint's action.
    fun requestCalendarPermission() {
        calendarLauncher.launch(
            arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        )
    }
    // Unlike the calendar flag, the exact-alarm check is evaluated again on each recomposition, so
    // the banner reflects the current setting whenever the screen recomposes. TasksActions is
    // rebuilt each time from method references on the same model.
    TasksContent(
        state = state,
        onBack = onBack,
        nowMs = now,
        needsExactAlarm = !ReminderPermissions.canScheduleExactAlarms(context),
        onGrantExactAlarm = remember(context) {
            { ReminderPermissions.openExactAlarmSettings(context) }
        },
        needsCalendarPermission = !calendarGranted.value,
        onGrantCalendar = ::requestCalendarPermission,
        actions = TasksActions(
            applyReschedule = model::applyReschedule,
            setTaskFilter = model::setTaskFilter,
            setListFilter = model::setListFilter,
            open = model::openDetailTask,
            complete = model::completeTask,
            delete = model::deleteTask,
            deferAgain = model::deferTaskOneMoreDay,
            drop = model::dropTask,
            undoDrop = model::undoDropTask,
            clearUndoDrop = model::clearUndoableDroppedTask,
            inputChange = model::onTaskInputChange,
            create = model::createTaskFromInput,
            schedule = model::scheduleTaskFromInput,
            // 麦克风按钮——已在录音时点击只停录，否则请求
            // RECORD_AUDIO（随后由 launcher 回调接着开录）。
            mic = {
                if (state.recording) {
                    model.toggleTaskVoice()
                } else {
                    // Recording is never started directly from here: the voice launcher's callback
                    // calls toggleTaskVoice only for a granted result, so a denial leaves
                    // recording off.
                    voiceLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        )
    )
}

/**
 * Stateless body of the screen: everything it shows comes from its parameters, and it reads
 * nothing from the view model. It derives todayStart from nowMs once per distinct nowMs and passes
 * that single boundary down, so grouping, due labels and overdue checks all agree on where today
 * begins.
 */
@Composable
fun TasksContent(
    state: UiState,
    onBack: () -> Unit,
    nowMs: Long,
    needsExactAlarm: Boolean,
    onGrantExactAlarm: () -> Unit,
    needsCalendarPermission: Boolean,
    onGrantCalendar: () -> Unit,
    actions: TasksActions,
) {
    val colors = NnTheme.colors
    val todayStart = remember(nowMs) { startOfDay(nowMs) }

    // Only the top is padded here for the status bar; the composer at the bottom applies
    // navigation-bar and keyboard insets itself.
    Column(
        modifier = Modifier.fillMaxSize().background(colors.canvas).statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AiScreenHeader(title = stringResource(id = R.string.tasks_title), onBack = onBack)

        TasksBodyV2(
            state = state,
            todayStart = todayStart,
            needsExactAlarm = needsExactAlarm,
            onGrantExactAlarm = onGrantExactAlarm,
            needsCalendarPermission = needsCalendarPermission,
            onGrantCalendar = onGrantCalendar,
            actions = actions,
        )
    }
}

/**
 * As a ColumnScope extension it can give the LazyColumn weight(1f), so the list takes whatever
 * height is left and the undo bar and composer stay pinned beneath it instead of scrolling away.
 */
@Composable
private fun ColumnScope.TasksBodyV2(
    state: UiState,
    todayStart: Long,
    needsExactAlarm: Boolean,
    onGrantExactAlarm: () -> Unit,
    needsCalendarPermission: Boolean,
    onGrantCalendar: () -> Unit,
    actions: TasksActions,
) {
    // The status filter runs first, then the list filter. ACTIVE drops both done and cancelled
    // tasks and DONE keeps only done ones, so cancelled tasks appear only under ALL. Example: one
    // pending, one done and one cancelled task give 1, 1 and 3 visible rows for ACTIVE, DONE and
    // ALL.
    val visible = when (state.taskFilter) {
        TaskFilter.ACTIVE -> state.tasks.filter { it.status != "done" && it.status != "cancelled" }
        TaskFilter.DONE -> state.tasks.filter { it.status == "done" }
        TaskFilter.ALL -> state.tasks
    }.let { list ->
        val listFilter = state.listFilter
        // A null listFilter means no list restriction; otherwise only tasks whose listId equals
        // the selected chip's string remain.
        if (listFilter == null) list else list.filter { it.listId == listFilter }
    }
    // groupBy keeps tasks in their incoming order within each group; which group a task lands in
    // depends only on its dueAt and todayStart.
    val grouped = visible.groupBy { dateGroup(it.dueAt, todayStart) }
    // 列表内各条目共用的页面水平内边距
    val itemModifier = Modifier.padding(horizontal = nnSpace.insetPage)

    // Every item gets a fixed string key so Compose keeps item identity when optional banners
    // above the task groups appear or disappear between recompositions.
    LazyColumn(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        contentPadding = PaddingValues(top = nnSpace.related, bottom = nnSpace.block),
    ) {
        state.error?.let { error ->
            item(key = "error") { ErrorItem(error, itemModifier) }
        }
        // This banner depends on no task data, unlike the calendar hint below, which also needs at
        // least one task with a due time.
        if (needsExactAlarm) item(key = "exact-alarm") { ExactAlarmBanner(onGrantExactAlarm, itemModifier) }
        // 只有存在带执行时间（due）的任务时才提示日历读权限
        if (needsCalendarPermission && state.tasks.any { it.dueAt != null }) {
            item(key = "calendar-perm") { CalendarPermItem(onGrantCalendar, itemModifier) }
        }
        // The briefing is skipped when all four counts sum to zero; a single task finished today
        // (doneToday = 1, the rest 0) is already enough to show it.
        state.briefing?.takeIf { it.today + it.overdue + it.upcoming + it.doneToday > 0 }?.let { brief ->
            item(key = "briefing") { BriefingItem(brief) }
        }
        if (state.calendarEvents.isNotEmpty()) {
            item(key = "calendar") { CalendarItem(state) }
        }
        if (state.rescheduleSuggestions.isNotEmpty()) {
            item(key = "reschedule") { RescheduleItem(state, actions, todayStart) }
        }
        // The status filter row is always emitted, even when nothing matches, so the user can
        // switch back out of an empty view.
        item(key = "filter") { FilterItem(state, actions) }
        if (state.listNames.isNotEmpty()) {
            item(key = "list-filter") { ListFilterItem(state, actions) }
        }
        // The empty hint tests the filtered list, not state.tasks, so it also shows when tasks
        // exist but none pass the current status and list filters.
        if (visible.isEmpty()) {
            item(key = "empty") { EmptyItemV2() }
        } else {
            // Groups are emitted in this fixed order, whatever order groupBy produced, and a group
            // with no tasks gets neither a header nor a card. Each group appears once, so the keys
            // that embed it stay unique.
            listOf(DateGroup.OVERDUE, DateGroup.TODAY, DateGroup.WEEK, DateGroup.LATER, DateGroup.NONE).forEach { group ->
                val items = grouped[group].orEmpty()
                if (items.isNotEmpty()) {
                    item(key = "header-$group") { HeaderItem(itemModifier, group) }
                    // A whole group is one lazy item that renders all of its rows inside a single
                    // card, so rows within a group are composed together rather than one lazy item
                    // per task.
                    item(key = "group-$group") { GroupItem(itemModifier, items, todayStart, actions) }
                }
            }
        }
    }

    // The undo bar exists only while the view model holds a dropped task; both undo and dismiss go
    // back to the model through TasksActions.
    state.undoableDroppedTask?.let { dropped ->
        UndoBar(
            message = stringResource(id = R.string.task_dropped),
            actionLabel = stringResource(id = R.string.task_drop_undo),
            onUndo = actions.undoDrop,
            onDismiss = actions.clearUndoDrop,
            keyId = dropped.id,
        )
    }

    // The composer follows the weighted list inside the same Column, so it stays on screen while
    // the list scrolls.
    TaskComposer(
        text = state.taskInput,
        recording = state.recording,
        parseError = state.taskParseHint,
        parsing = state.taskCreating,
        onTextChange = actions.inputChange,
        onCreate = actions.create,
        onSchedule = actions.schedule,
        onMic = actions.mic,
    )
}

@Composable
private fun ExactAlarmBanner(onGrant: () -> Unit, modifier: Modifier = Modifier) {
    HintNoteV2(
        text = stringResource(id = R.string.exact_alarm_hint),
        action = stringResource(id = R.string.exact_alarm_grant),
        onAction = onGrant,
        modifier = modifier,
    )
}

// ── 列表条目：各自套用对应的卡片 / 行组件 ────────────────────────

@Composable
private fun ErrorItem(error: String, modifier: Modifier = Modifier) {
    ErrorBanner(text = error, modifier = modifier.padding(vertical = nnSpace.related))
}

@Composable
private fun CalendarPermItem(onGrant: () -> Unit, modifier: Modifier = Modifier) {
    HintNoteV2(
        text = stringResource(id = R.string.calendar_perm_hint),
        action = stringResource(id = R.string.calendar_perm_grant),
        onAction = onGrant,
        modifier = modifier,
    )
}

@Composable
private fun BriefingItem(briefing: UiBriefing) = BriefingCard(briefing)

@Composable
private fun CalendarItem(state: UiState) = CalendarEventsCard(state.calendarEvents)

@Composable
private fun RescheduleItem(state: UiState, actions: TasksActions, todayStart: Long) =
    RescheduleCard(state.rescheduleSuggestions, actions.applyReschedule, todayStart)

@Composable
private fun FilterItem(state: UiState, actions: TasksActions) =
    TaskFilterRow(state.taskFilter, actions.setTaskFilter)

@Composable
private fun ListFilterItem(state: UiState, actions: TasksActions) =
    ListFilterRow(state.listNames, state.listFilter, actions.setListFilter)

/** 当前筛选下没有任务时的提示。 */
@Composable
private fun EmptyItemV2() {
    Text(
        text = stringResource(id = R.string.tasks_empty_hint),
        style = nnType.body,
        color = NnTheme.colors.ink3,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.insetPage, vertical = nnSpace.block),
    )
}

/** 日期分组标题：已逾期 / 今天 / 本周 / 以后 / 无日期。 */
@Composable
private fun HeaderItem(modifier: Modifier, group: DateGroup) {
    // The when covers all five groups with no else branch, so adding a DateGroup value will not
    // compile until it is given a label here.
    NnGroupLabel(
        text = stringResource(
            id = when (group) {
                DateGroup.OVERDUE -> R.string.group_overdue
                DateGroup.TODAY -> R.string.group_today
                DateGroup.WEEK -> R.string.group_week
                DateGroup.LATER -> R.string.group_later
                DateGroup.NONE -> R.string.group_none
            }
        ),
        modifier = modifier,
    )
}

/** 一个日期分组的任务卡：逐条任务行，相邻两行之间加分隔线。 */
@Composable
private fun GroupItem(modifier: Modifier, tasks: List<UiTask>, todayStart: Long, actions: TasksActions) {
    NnCard(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = NnComponent.Card.padding),
    ) {
        // Because of the i > 0 check, dividers go only between rows: three tasks give two
        // dividers, and none appear above the first or below the last. Each row's callbacks close
        // over that row's task, passing its id, or the whole task when opening it.
        tasks.forEachIndexed { i, task ->
            if (i > 0) NnDivider()
            TaskRowV2(
                task = task,
                todayStart = todayStart,
                onClick = { actions.open(task) },
                onCheck = { actions.complete(task.id) },
                onDelete = { actions.delete(task.id) },
                onDefer = { actions.deferAgain(task.id) },
                onDrop = { actions.drop(task.id) },
            )
        }
    }
}

/** 提示便签：一句说明 + 一个文字操作按钮。 */
@Composable
private fun HintNoteV2(text: String, action: String, onAction: () -> Unit, modifier: Modifier = Modifier) {
    NnNote(modifier = modifier.fillMaxWidth().padding(vertical = nnSpace.related)) {
        Text(text = text, style = nnType.bodySm, color = NnTheme.colors.ink2)
        // The negative offset pulls the plain small button left by the small-button padding, so
        // its label starts roughly in line with the text above instead of being inset by that
        // padding.
        NnButton(
            text = action,
            onClick = onAction,
            modifier = Modifier.offset(x = -NnComponent.Button.paddingSm),
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
        )
    }
}

// Due text: all-day tasks show only the date ("today" for today); timed tasks show the time,
// prefixed with "yesterday" or the date when not due today.
@Composable
private fun dueTextV2(dueAt: Long, allDay: Boolean, todayStart: Long): String {
    // Composable only because it reads string resources. It builds a new SimpleDateFormat from the
    // localized date pattern on every call, and formatting uses the default time zone.
    val date = SimpleDateFormat(stringResource(R.string.home_task_date_pattern), Locale.getDefault()).format(Date(dueAt))
    val time = formatTime(dueAt)
    // Today is the half-open range from todayStart up to todayStart plus a fixed 86,400,000 ms,
    // and yesterday is the same-length span just before it. Example with todayStart at midnight:
    // 09:30 today gives "09:30", 22:15 yesterday gives the yesterday word plus " 22:15", and two
    // days ago gives the date plus the time.
    val isToday = dueAt >= todayStart && dueAt < todayStart + 86_400_000L
    val isYesterday = dueAt >= todayStart - 86_400_000L && dueAt < todayStart
    // Branch order matters here: allDay is tested before any time case, so an all-day task never
    // shows a time. An all-day task from yesterday shows its plain date, not the yesterday word.
    return when {
        allDay && isToday -> stringResource(R.string.group_today)
        allDay -> date
        isToday -> time
        isYesterday -> stringResource(R.string.home_task_yesterday) + " " + time
        else -> "$date $time"
    }
}

@Composable
private fun TaskComposer(
    text: String,
    recording: Boolean,
    parseError: String?,
    parsing: Boolean,
    onTextChange: (String) -> Unit,
    onCreate: () -> Unit,
    onSchedule: () -> Unit,
    onMic: () -> Unit,
) {
    // Forwards every argument, in the same order, to TaskComposerV2.
    TaskComposerV2(text, recording, parseError, parsing, onTextChange, onCreate, onSchedule, onMic)
}

// ── 待办输入框 V2：带提醒设置引导 ────────────────────────────────

@Composable
private fun TaskComposerV2(
    text: String,
    recording: Boolean,
    parseError: String?,
    parsing: Boolean,
    onTextChange: (String) -> Unit,
    onCreate: () -> Unit,
    onSchedule: () -> Unit,
    onMic: () -> Unit,
) {
    val colors = NnTheme.colors
    Column(Modifier.fillMaxWidth()) {
        // The parse error text is inserted into the localized failure message as a format
        // argument, and the line is absent while the error is null.
        if (parseError != null) {
            Text(
                stringResource(R.string.task_parse_failed, parseError),
                style = nnType.caption,
                color = colors.dangerFg,
                modifier = Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.tight),
            )
        }
        // The schedule hint and the send button follow one rule: the text is not blank and no
        // parse is running, so neither is offered while taskCreating is true.
        if (text.isNotBlank() && !parsing) {
            Text(
                stringResource(R.string.task_schedule_hint),
                style = nnType.caption,
                color = colors.ink2,
                modifier = Modifier
                    .clickable(onClick = onSchedule)
                    .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.tight),
            )
        }
        // Navigation-bar and keyboard insets are applied here rather than at the screen root, so
        // the composer rises above the keyboard while the weighted list above it shrinks. While
        // recording, both the placeholder text and its colour switch to the listening state.
        NnInputRow(
            value = text,
            onValueChange = onTextChange,
            placeholder = stringResource(if (recording) R.string.input_listening else R.string.task_input_placeholder),
            canSubmit = text.isNotBlank() && !parsing,
            sending = parsing,
            onSend = onCreate,
            submitDescription = stringResource(R.string.task_create),
            modifier = Modifier
                .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
                .navigationBarsPadding()
                .imePadding(),
            placeholderColor = if (recording) colors.dangerFg else colors.ink3,
            trailing = {
                NnIconButton(
                    onClick = onMic,
                    contentDescription = stringResource(R.string.task_voice),
                    containerColor = if (recording) colors.dangerSoft else Color.Transparent,
                ) { micIconContent(recording, colors) }
            },
        )
    }
}

/** 全部 / 待办 / 已完成 三态筛选。 */
@Composable
private fun TaskFilterRow(
    filter: TaskFilter,
    onSelect: (TaskFilter) -> Unit,
) {
    // Each chip compares against the single current filter, so exactly one is marked selected;
    // tapping the already selected chip calls onSelect with the same value again.
    Row(
        modifier = Modifier.padding(
            horizontal = nnSpace.s8, vertical = nnSpace.s4,
        ),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        verticalAlignment = Alignment.Top,
    ) {
        PriorityChip(
            label = stringResource(R.string.filter_all),
            selected = filter == TaskFilter.ALL,
            onClick = { onSelect(TaskFilter.ALL) },
        )
        PriorityChip(
            label = stringResource(R.string.filter_active),
            selected = filter == TaskFilter.ACTIVE,
            onClick = { onSelect(TaskFilter.ACTIVE) },
        )
        PriorityChip(
            label = stringResource(R.string.filter_done),
            selected = filter == TaskFilter.DONE,
            onClick = { onSelect(TaskFilter.DONE) },
        )
    }
}

/** 按待办列表筛选的横向滚动 chip 行；
 *  "全部"（[selectedListId] == null）在最前，其后每个列表一个 chip。
 */
@Composable
private fun ListFilterRow(
    lists: List<String>,
    selectedListId: String?,
    onSelect: (String?) -> Unit,
) {
    // horizontalScroll comes before padding, so the padding belongs to the scrolled content and
    // the first and last chips keep their margins at either scroll end.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(
            horizontal = nnSpace.s8, vertical = nnSpace.s3,
        ),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        verticalAlignment = Alignment.Top,
    ) {
        PriorityChip(
            label = stringResource(R.string.list_filter_all),
            selected = selectedListId == null,
            onClick = { onSelect(null) },
        )
        // The string is used both as the chip label and as the value passed to onSelect, and that
        // same value is later matched against task.listId in the body's list filter.
        lists.forEach { listId ->
            PriorityChip(
                label = listId,
                selected = selectedListId == listId,
                onClick = { onSelect(listId) },
            )
        }
    }
}

/** 待办简报行——今日 / 已逾期 / 未来 / 今日完成 四项统计。
 *  数值为 0 时用弱化色；逾期非零时用警示色。
 */
@Composable
private fun BriefingCard(briefing: UiBriefing) {
    val colors = NnTheme.colors
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = nnSpace.insetPage,
                    vertical = nnSpace.related,
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each stat takes weight 1f, so the four stats split the row width evenly no matter how
        // many digits each shows.
        BriefStatV2(
            value = briefing.today,
            label = R.string.briefing_label_today,
            accent =
                if (briefing.today > 0) {
                    colors.ink1
                } else {
                    colors.ink3
                },
        )
        BriefStatV2(
            value = briefing.overdue,
            label = R.string.briefing_label_overdue,
            accent =
                if (briefing.overdue > 0) {
                    colors.dangerFg
                } else {
                    colors.ink3
                },
        )
        BriefStatV2(
            value = briefing.upcoming,
            label = R.string.briefing_label_upcoming,
            accent =
                if (briefing.upcoming > 0) {
                    colors.ink1
                } else {
                    colors.ink3
                },
        )
        BriefStatV2(
            value = briefing.doneToday,
            label = R.string.briefing_label_done,
            accent =
                if (briefing.doneToday > 0) {
                    colors.ink1
                } else {
                    colors.ink3
                },
        )
    }
}

/** 待办重排建议：每条建议点"应用"即把任务 id 与建议截止时间交给 onApply */
@Composable
fun RescheduleCard(
    suggestions: List<UiRescheduleSuggestion>,
    onApply: (String, Long) -> Unit,
    todayStart: Long,
) {
    NnNote(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = nnSpace.insetPage,
                vertical = nnSpace.related,
            ),
        title = stringResource(R.string.reschedule_note_title),
    ) {
        // Each suggestion is formatted as a timed due, never all-day, so its time always shows.
        // Apply passes the suggestion's own task id and suggested due time rather than the task's
        // current due.
        suggestions.forEach { item ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text all the width the Apply button does not use, so a long
                // title wraps instead of pushing the button off the row.
                Text(
                    text = stringResource(
                        R.string.reschedule_item,
                        item.title,
                        dueTextV2(item.suggestedDue, false, todayStart),
                    ),
                    style = nnType.body,
                    color = NnTheme.colors.ink1,
                    modifier = Modifier.weight(1f),
                )
                NnButton(
                    text = stringResource(R.string.reschedule_apply),
                    onClick = { onApply(item.taskId, item.suggestedDue) },
                    variant = NnButtonVariant.Plain,
                    size = NnButtonSize.Sm,
                )
            }
        }
    }
}

@Composable
private fun PriorityChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selection here only changes how the key looks; the selected value itself lives in the caller
    // and comes back through onClick.
    NnKey(text = label, onClick = onClick, selected = selected)
}

/** 优先级内部 id → 用户可读标签；不在映射内返回 null。 */
@Composable
private fun priorityLabel(priority: String): String? = when (priority) {
    "high" -> stringResource(R.string.priority_high)
    "mid" -> stringResource(R.string.priority_mid)
    "low" -> stringResource(R.string.priority_low)
    else -> null
}

/**
 * 24-hour hours and minutes, built with a new formatter on each call and shared by calendar event
 * rows and due labels; no zone is set, so the device default time zone applies.
 */
private fun formatTime(millis: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))

@Composable
private fun TaskRowV2(
    task: UiTask,
    todayStart: Long,
    onClick: () -> Unit,
    onCheck: () -> Unit,
    onDelete: () -> Unit,
    onDefer: () -> Unit,
    onDrop: () -> Unit,
) {
    val c = NnTheme.colors
    val done = task.status == "done"
    // done only drives the check ring. settled also counts cancelled tasks and drives the muted,
    // struck-through title, and it keeps settled tasks from ever being marked overdue.
    val settled = done || task.status == "cancelled"  // 已完成或已取消
    // Copied to a local so the null check can smart-cast it for the comparison with todayStart.
    val dueAt = task.dueAt
    // A task counts as overdue only while it is neither done nor cancelled and has a due time
    // strictly before todayStart. A null dueAt is never overdue.
    val overdue = !settled && dueAt != null && dueAt < todayStart
    Column(Modifier.fillMaxWidth()) {
        // The check ring and the delete button sit in boxes one single row tall and centred there,
        // so they line up with the title line rather than the middle of a row that grows with the
        // note and tags.
        Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.group)) {
            // 勾圈 / 主体 / 删除
            Box(Modifier.height(nnSize.rowSingle), contentAlignment = Alignment.Center) {
                NnCheckRing(
                    selected = done,
                    onClick = onCheck,
                    contentDescription = stringResource(R.string.task_complete),
                )
            }
            // Only this middle column opens the task; taps on the ring or on delete reach their
            // own handlers instead.
            Column(
                Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = nnSpace.group),
                verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
            ) {
                Text(task.title, style = nnType.body, color = if (settled) c.ink3 else c.ink1,
                    textDecoration = if (settled) TextDecoration.LineThrough else null)
                // 紧凑行的备注最多显示两行。
                task.note?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = nnType.bodySm,
                        color = c.ink2, maxLines = 2)
                }
                // 到期 / 优先级 / 重复标签行。
                val due = task.dueAt?.let { dueTextV2(it, task.allDay, todayStart) }
                // The tag row is composed only when there is a due text, a recognised priority
                // label, or a recurrence, so a bare task keeps a compact row.
                val pri = priorityLabel(task.priority)
                if (due != null || pri != null || task.hasRecurrence) {
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(nnSpace.inline)) {
                        if (due != null) {
                            // Overdue is tested against the start of today, not the current time.
                            // Example: a task due at 20:00 yesterday gets the overdue-at wording
                            // in the danger colour, while one due at 08:00 today does not, even
                            // when viewed later that day.
                            val dueLabel = if (overdue)
                                stringResource(R.string.home_task_overdue_at, due) else due
                            Text(
                                dueLabel,
                                style = nnType.caption.tnum,
                                color = if (overdue) c.dangerFg else c.ink3,
                            )
                        }
                        if (pri != null) {
                            // Only "high" gets the warning tone and mid and low stay neutral; any
                            // other priority string produces no tag, because priorityLabel returns
                            // null for it.
                            NnTag(
                                text = pri,
                                tone = if (task.priority == "high") NnTagTone.Warning else NnTagTone.Neutral,
                            )
                        }
                        if (task.hasRecurrence) {
                            NnTag(text = stringResource(R.string.task_recurring))
                        }
                    }
                }
            }
            Box(Modifier.height(nnSize.rowSingle), contentAlignment = Alignment.Center) {
                NnIconButton(
                    onClick = onDelete,
                    contentDescription = stringResource(R.string.task_delete),
                    size = nnSize.controlSm,
                ) {
                    // The icon carries no description of its own, because the enclosing button
                    // already supplies the delete description and it should be announced only
                    // once.
                    Icon(painterResource(R.drawable.ic_close), contentDescription = null,
                        modifier = Modifier.size(nnSize.iconMd), tint = c.ink3)
                }
            }
        }
        // 被顺延过的任务：显示顺延次数，提供「顺延」与「放下」两个动作。
        if (task.isDodged) {
            // The start indent is the check ring's size plus the row spacing, so this line starts
            // under the title column instead of under the ring.
            Row(Modifier.fillMaxWidth()
                .padding(start = NnComponent.Check.size + nnSpace.group, bottom = nnSpace.related),
                verticalAlignment = Alignment.CenterVertically) {
                // deferredCount is passed twice: first to pick the plural form, then as the format
                // argument that appears in the text.
                Text(pluralStringResource(R.plurals.task_dodged_line, task.deferredCount, task.deferredCount),
                    style = nnType.caption, color = c.ink3, modifier = Modifier.weight(1f))
                NnButton(stringResource(R.string.task_defer_again), onDefer,
                    variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
                NnButton(stringResource(R.string.task_drop), onDrop,
                    variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
            }
        }
    }
}

// A stat block taking an equal share of its row: the number above its label.
@Composable
private fun RowScope.BriefStatV2(
    value: Int,
    @StringRes label: Int,
    accent: Color,
) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "$value",
            style = nnType.numeralLg,
            color = accent
        )
        Text(
            text = stringResource(label),
            style = nnType.caption,
            color = NnTheme.colors.ink3
        )
    }
}

// Card listing today's calendar events, one row per event with its start time and title.
@Composable
internal fun CalendarEventsCard(events: List<UiCalEvent>) {
    val colors = NnTheme.colors
    NnCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = nnSpace.insetPage,
                vertical = nnSpace.related
            )
    ) {
        NnCardHeader(title = stringResource(R.string.calendar_today_title))
        events.forEach { ev ->
            Row(
                modifier = Modifier.padding(vertical = nnSpace.tight),
                horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
                verticalAlignment = Alignment.Top,
            ) {
                // Both texts align by baseline, so the smaller caption time sits on the same text
                // line as the larger title. Only the clock time is shown, since formatTime drops
                // the date.
                Text(
                    text = formatTime(ev.startMs),
                    style = nnType.caption.tnum,
                    color = colors.ink3,
                    modifier = Modifier.alignByBaseline()
                )
                Text(
                    text = ev.title,
                    style = nnType.body,
                    color = colors.ink1,
                    modifier = Modifier
                        .weight(1f)
                        .alignByBaseline()
                )
            }
        }
    }
}

// 麦克风图标：录音中用警示色。
@Composable
private fun micIconContent(recording: Boolean, colors: NnColors) {
    // The enclosing icon button also switches to a soft danger background while recording, so the
    // icon tint and the button background change together.
    Icon(
        painter = painterResource(R.drawable.ic_mic),
        contentDescription = null,
        modifier = Modifier.size(nnSize.iconMd),
        tint = if (recording) colors.dangerFg else colors.ink2,
    )
}
