package com.evlenia.niannian.app

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.evlenia.niannian.platform.ReminderPermissions

// Task screen entry point: wires the view model, permission launchers and task
// callbacks into the content composable.
@Composable
fun TasksScreen(model: ChatViewModel, onBack: () -> Unit) {
    val state by model.state.collectAsState()
    val context = LocalContext.current
    // System back calls the same onBack passed to the content.
    BackHandler(onBack = onBack)
    // 任务页的录音权限 launcher：授权后开始录音。
    val voiceLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) model.toggleTaskVoice() }
    // Checked only on first composition; afterwards it changes only through the launcher result,
    // so a grant made elsewhere shows only after the screen is composed again.
    val calendarGranted = remember {
        mutableStateOf(ReminderPermissions.hasCalendarPermission(context))
    }
    val calendarLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        calendarGranted.value = result[Manifest.permission.WRITE_CALENDAR] == true
        // Only the WRITE_CALENDAR answer counts; a denied READ_CALENDAR alone still marks access
        // as granted and triggers a resync.
        if (calendarGranted.value) model.resyncCalendar()
    }
    // Captured once when the screen enters composition, so every recomposition passes the same
    // time; it does not advance while the screen stays shown.
    val now = remember { System.currentTimeMillis() }
    fun requestCalendarPermission() {
        calendarLauncher.launch(
            arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        )
    }
    // Exact-alarm access, unlike calendar access, is re-queried on every recomposition.
    TasksContent(
        state = state,
        onBack = onBack,
        timeMillis = now,
        exactAlarmDenied = !ReminderPermissions.canScheduleExactAlarms(context),
        onOpenExactAlarmSettings = remember(context) {
            { ReminderPermissions.openExactAlarmSettings(context) }
        },
        calendarDenied = !calendarGranted.value,
        onRequestCalendarPermission = ::requestCalendarPermission,
        actions = TasksActions(
            onRescheduleDraftChange = model::applyReschedule,
            onSelectFilter = model::setTaskFilter,
            onSelectListFilter = model::setListFilter,
            onOpenDetail = model::openDetailTask,
            onCompleteTask = model::completeTask,
            onDeleteTask = model::deleteTask,
            onDeferTaskOneMoreDay = model::deferTaskOneMoreDay,
            onDropTask = model::dropTask,
            onUndoDroppedTask = model::undoDropTask,
            onDismissDropUndo = model::clearUndoableDroppedTask,
            onTaskInputChange = model::onTaskInputChange,
            onCreateTask = model::createTaskFromInput,
            onScheduleTask = model::scheduleTaskFromInput,
            // 麦克风按钮——已在录音时点击只停录，否则请求
            // RECORD_AUDIO（随后由 launcher 回调接着开录）。
            onVoiceButtonClick = {
                if (state.recording) {
                    model.toggleTaskVoice()
                } else {
                    voiceLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        )
    )
}
