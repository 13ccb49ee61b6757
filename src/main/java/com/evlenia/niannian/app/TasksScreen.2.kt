package com.evlenia.niannian.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.UndoBar
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace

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
    // The start of day is recomputed only when nowMs changes.
    val todayStart = remember(nowMs) { startOfDay(nowMs) }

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
    // Cancelled tasks appear only under ALL. ACTIVE hides both done and cancelled, and DONE shows
    // done only.
    val visible = when (state.taskFilter) {
        TaskFilter.ACTIVE -> state.tasks.filter { it.status != "done" && it.status != "cancelled" }
        TaskFilter.DONE -> state.tasks.filter { it.status == "done" }
        TaskFilter.ALL -> state.tasks
    }.let { list ->
        val listFilter = state.listFilter
        // A null list filter means no list restriction. Otherwise only tasks whose listId matches
        // are kept, after the status filter.
        if (listFilter == null) list else list.filter { it.listId == listFilter }
    }
    val grouped = visible.groupBy { dateGroup(it.dueAt, todayStart) }
    // 列表内各条目共用的页面水平内边距
    val itemModifier = Modifier.padding(horizontal = nnSpace.insetPage)

    // weight(1f) lets the list take only the space left, so the undo bar and composer below stay
    // visible.
    LazyColumn(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        contentPadding = PaddingValues(top = nnSpace.related, bottom = nnSpace.block),
    ) {
        state.error?.let { error ->
            item(key = "error") { ErrorItem(error, itemModifier) }
        }
        if (needsExactAlarm) item(key = "exact-alarm") { ExactAlarmBanner(onGrantExactAlarm, itemModifier) }
        // 只有存在带执行时间（due）的任务时才提示日历读权限
        if (needsCalendarPermission && state.tasks.any { it.dueAt != null }) {
            item(key = "calendar-perm") { CalendarPermItem(onGrantCalendar, itemModifier) }
        }
        // The briefing is hidden when all four counts sum to zero. For example, 0 today, 0
        // overdue, 0 upcoming and 0 done today shows nothing.
        state.briefing?.takeIf { it.today + it.overdue + it.upcoming + it.doneToday > 0 }?.let { brief ->
            item(key = "briefing") { BriefingItem(brief) }
        }
        if (state.calendarEvents.isNotEmpty()) {
            item(key = "calendar") { CalendarItem(state) }
        }
        if (state.rescheduleSuggestions.isNotEmpty()) {
            item(key = "reschedule") { RescheduleItem(state, actions, todayStart) }
        }
        item(key = "filter") { FilterItem(state, actions) }
        if (state.listNames.isNotEmpty()) {
            item(key = "list-filter") { ListFilterItem(state, actions) }
        }
        // The filtered list can be empty while state.tasks is not, so the empty item reflects the
        // current filters.
        if (visible.isEmpty()) {
            item(key = "empty") { EmptyItemV2() }
        } else {
            // Groups are emitted in this fixed order, not in groupBy's first-seen order, so
            // overdue tasks always come first. Groups with no tasks get neither a header nor a
            // body.
            listOf(DateGroup.OVERDUE, DateGroup.TODAY, DateGroup.WEEK, DateGroup.LATER, DateGroup.NONE).forEach { group ->
                val items = grouped[group].orEmpty()
                if (items.isNotEmpty()) {
                    // Keys embed the group name, so each header and body key is unique within the
                    // list and stays stable across recompositions.
                    item(key = "header-$group") { HeaderItem(itemModifier, group) }
                    item(key = "group-$group") { GroupItem(itemModifier, items, todayStart, actions) }
                }
            }
        }
    }

    state.undoableDroppedTask?.let { dropped ->
        UndoBar(
            message = stringResource(id = R.string.task_dropped),
            actionLabel = stringResource(id = R.string.task_drop_undo),
            onUndo = actions.undoDrop,
            onDismiss = actions.clearUndoDrop,
            keyId = dropped.id,
        )
    }

    TaskComposer(
        input = state.taskInput,
        recording = state.recording,
        parseHint = state.taskParseHint,
        creating = state.taskCreating,
        inputChange = actions.inputChange,
        create = actions.create,
        schedule = actions.schedule,
        mic = actions.mic,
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
