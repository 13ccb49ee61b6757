/*
 * Shows one task's detail form in Compose and turns taps into ChatViewModel calls.
 * TaskDetailScreen collects vm.state, sets up runtime permission requests for fine location and
 * SEND_SMS, and passes a TaskDetailActions bundle of callbacks to TaskDetailContent.
 * TaskDetailContent reads every editable value from UiState fields such as taskInput, editDueText
 * and editPriority, not from the task, so edits stay in the view model until save is pressed.
 * Geofence chips go through addGeoHere, which reads the last known location and either registers a
 * 150 m reminder or sets an error on the view model.
 */
package com.evlenia.niannian.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.core.content.ContextCompat
import com.evlenia.niannian.app.ui.AiPrimaryButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.ErrorBanner
import com.evlenia.niannian.app.ui.HairlineDivider
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCheckRing
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnTextField
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 任务详情页：渲染 [UiState.editingTask]，编辑/保存/删除。 */
@Composable
fun TaskDetailScreen(vm: ChatViewModel, onOpenContacts: () -> Unit = {}) {
    // Each new state emission recomposes the whole screen.
    val state by vm.state.collectAsState()
    // When editingTask is null the screen draws nothing and registers no back handler, so
    // editingTask must be set before this composable is shown.
    val task = state.editingTask ?: return
    // System back runs closeDetailTask, the same call as the header's back arrow.
    BackHandler(onBack = vm::closeDetailTask)
    val context = LocalContext.current

    // —— 围栏：需要精确定位权限。点"到达/离开"先申请，授予后在成功回调里继续添加。
    var pendingGeo by remember { mutableStateOf<Boolean?>(null) }
    // pendingGeo records which fence kind was requested while the permission dialog is open: true
    // for arrive, false for leave, null for none.
    val geoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        val onEnter = pendingGeo
        // The pending choice is cleared before acting, so each permission result is used at most
        // once.
        pendingGeo = null
        // If the user denies, the request is dropped with no message. The null check ignores a
        // result that arrives when nothing is pending.
        if (granted && onEnter != null) addGeoHere(context, vm, task.id, onEnter)
    }
    // With permission already granted the fence is added at once. Otherwise the choice is stored
    // and the request is launched, and the launcher callback above finishes the add.
    val requestGeo: (Boolean) -> Unit = { onEnter ->
        if (hasFineLocation(context)) addGeoHere(context, vm, task.id, onEnter)
        else {
            pendingGeo = onEnter
            geoLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    // —— 短信：SEND_SMS 运行时权限。
    var smsGranted by remember { mutableStateOf(hasSendSms(context)) }
    // smsGranted starts from a permission check kept by remember. After that only this launcher's
    // result changes it.
    val smsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> smsGranted = granted }

    // Every callback is a view-model method reference except requestGeo, requestSmsPermission,
    // openContacts and deleteTask.
    TaskDetailContent(
        state = state,
        task = task,
        smsGranted = smsGranted,
        actions = TaskDetailActions(
            close = vm::closeDetailTask,
            titleChange = vm::onTaskInputChange,
            dueTextChange = vm::onEditDueTextChange,
            priorityChange = vm::onEditPriorityChange,
            leadMinChange = vm::onEditLeadMinChange,
            noteChange = vm::onEditNoteChange,
            listChange = vm::onEditListChange,
            toggleSubtask = vm::toggleSubtask,
            deleteSubtask = vm::deleteSubtask,
            subtaskInputChange = vm::onSubtaskInputChange,
            addSubtask = vm::addSubtask,
            removeTag = vm::removeTag,
            tagInputChange = vm::onTagInputChange,
            addTag = vm::addTag,
            removeGeo = vm::removeGeoReminder,
            requestGeo = requestGeo,
            requestSmsPermission = { smsLauncher.launch(Manifest.permission.SEND_SMS) },
            selectSmsPerson = vm::selectSmsPerson,
            smsBodyChange = vm::onEditSmsBodyChange,
            openContacts = onOpenContacts,
            deleteTask = {
                vm.deleteTask(task.id)
                vm.closeDetailTask()
            },
            save = vm::saveEditTask,
        ),
    )
}

/**
 * Lays out the form: a fixed header, an optional error banner, a scrolling column of sections, and
 * a save bar pinned at the bottom. It holds no state of its own apart from scroll positions, so it
 * can be driven by any UiState and TaskDetailActions, for example in a preview.
 */
@Composable
fun TaskDetailContent(
    state: UiState,
    task: UiTask,
    smsGranted: Boolean,
    actions: TaskDetailActions,
) {
    val c = NnTheme.colors
    // This scroll state belongs only to the middle column. The header and the save bar sit outside
    // it.
    val scrollState = rememberScrollState()
    Column(
        Modifier
            .fillMaxSize()
            .background(c.canvas)
            .statusBarsPadding(),
    ) {
        AiScreenHeader(
            title = stringResource(R.string.task_detail_title),
            onBack = actions.close,
        )
        // The banner shows only while state.error is non-null. addGeoHere can set it when no
        // location is available.
        state.error?.let {
            ErrorBanner(it, Modifier.padding(horizontal = nnSpace.s8, vertical = nnSpace.s4))
        }
        // weight(1f) gives the scrolling form all the height left after the header and save bar,
        // which keeps the save button on screen.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(nnSpace.s8),
            verticalArrangement = Arrangement.spacedBy(nnSpace.s6),
        ) {
            DetailSection(stringResource(R.string.section_title)) {
                DetailField(state.taskInput, actions.titleChange, stringResource(R.string.task_title_hint))
            }
            DetailSection(stringResource(R.string.section_due)) {
                // This line shows the task's stored dueAt, while the field below edits
                // editDueText, so the two can differ until the task is saved.
                Text(
                    task.dueAt?.let { stringResource(R.string.task_due_prefix, fmtDueV2(it)) }
                        ?: stringResource(R.string.task_no_due),
                    style = nnType.bodySm,
                    color = c.ink2,
                )
                DetailField(state.editDueText, actions.dueTextChange, stringResource(R.string.edit_due_hint))
            }
            DetailSection(stringResource(R.string.section_priority)) {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(nnSpace.s3)) {
                    // Priority uses the string keys "none", "low", "mid" and "high". Any other
                    // value of editPriority leaves every chip unselected.
                    DChip(stringResource(R.string.priority_none), state.editPriority == "none") { actions.priorityChange("none") }
                    DChip(stringResource(R.string.priority_low), state.editPriority == "low") { actions.priorityChange("low") }
                    DChip(stringResource(R.string.priority_mid), state.editPriority == "mid") { actions.priorityChange("mid") }
                    DChip(stringResource(R.string.priority_high), state.editPriority == "high") { actions.priorityChange("high") }
                }
            }
            DetailSection(stringResource(R.string.section_lead)) {
                val leadScroll = rememberScrollState()
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s3),
                    modifier = Modifier.horizontalScroll(leadScroll),
                ) {
                    // Preset lead times are in minutes, so 1440 means one day.
                    val presets = setOf(0, 5, 15, 30, 60, 1440)
                    // A value that is not a preset, such as 45, gets an extra selected chip built
                    // from lead_custom and placed first. Tapping it does nothing, so the only way
                    // to change the value here is to pick a preset.
                    if (state.editLeadMin !in presets) {
                        DChip(stringResource(R.string.lead_custom, state.editLeadMin), true) {}
                    }
                    DChip(stringResource(R.string.lead_none), state.editLeadMin == 0) { actions.leadMinChange(0) }
                    DChip(stringResource(R.string.lead_5m), state.editLeadMin == 5) { actions.leadMinChange(5) }
                    DChip(stringResource(R.string.lead_15m), state.editLeadMin == 15) { actions.leadMinChange(15) }
                    DChip(stringResource(R.string.lead_30m), state.editLeadMin == 30) { actions.leadMinChange(30) }
                    DChip(stringResource(R.string.lead_1h), state.editLeadMin == 60) { actions.leadMinChange(60) }
                    DChip(stringResource(R.string.lead_1d), state.editLeadMin == 1440) { actions.leadMinChange(1440) }
                }
            }
            DetailSection(stringResource(R.string.section_note)) {
                DetailField(
                    state.editNoteText,
                    actions.noteChange,
                    stringResource(R.string.edit_note_hint),
                    lines = 4,
                )
            }
            DetailSection(stringResource(R.string.section_list)) {
                DetailField(state.editListText, actions.listChange, stringResource(R.string.list_hint))
            }
            DetailSection(stringResource(R.string.section_subtasks)) {
                // Tapping the ring passes the inverted done flag, so each tap flips the subtask's
                // state.
                state.expandedSubtasks.forEach { sub ->
                    SubtaskRowV2(sub.title, sub.done, { actions.toggleSubtask(sub.id, !sub.done) }) {
                        actions.deleteSubtask(sub.id)
                    }
                }
                DetailAddRow(state.subtaskInput, actions.subtaskInputChange, actions.addSubtask, stringResource(R.string.subtask_hint))
            }
            DetailSection(stringResource(R.string.section_tags)) {
                // Tags are drawn as unselected chips with a "#" prefix. Tapping a tag removes it.
                if (state.expandedTags.isNotEmpty()) {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(nnSpace.s3)) {
                        state.expandedTags.forEach { tag -> DChip("#$tag", false) { actions.removeTag(tag) } }
                    }
                }
                DetailAddRow(state.tagInput, actions.tagInputChange, actions.addTag, stringResource(R.string.tag_hint))
            }
            DetailSection(stringResource(R.string.section_geo)) {
                Text(
                    stringResource(R.string.geo_hint),
                    style = nnType.bodySm,
                    color = c.ink2,
                )
                // Only the first fence of each kind is looked at. Each chip works as a toggle: if
                // a fence exists the tap removes it by id, otherwise the tap starts requestGeo.
                val enterGeo = state.expandedGeos.firstOrNull { it.onEnter }
                val exitGeo = state.expandedGeos.firstOrNull { !it.onEnter }
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(nnSpace.s3)) {
                    DChip(stringResource(R.string.geo_arrive), enterGeo != null) {
                        enterGeo?.let { actions.removeGeo(it.id) } ?: actions.requestGeo(true)
                    }
                    DChip(stringResource(R.string.geo_leave), exitGeo != null) {
                        exitGeo?.let { actions.removeGeo(it.id) } ?: actions.requestGeo(false)
                    }
                }
                // The extra caption appears once at least one fence of either kind exists.
                if (state.expandedGeos.isNotEmpty()) {
                    Text(
                        stringResource(R.string.geo_set_hint),
                        style = nnType.caption,
                        color = c.ink3,
                    )
                }
            }
            DetailSection(stringResource(R.string.section_sms)) {
                Text(
                    stringResource(R.string.sms_section_hint),
                    style = nnType.bodySm,
                    color = c.ink2,
                )
                // With no contacts, the section shows only the button that opens contact
                // management.
                if (state.contacts.isEmpty()) {
                    AiTextButton(stringResource(R.string.sms_manage_contacts), actions.openContacts)
                } else {
                    val contactScroll = rememberScrollState()
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(nnSpace.s3),
                        modifier = Modifier.horizontalScroll(contactScroll),
                    ) {
                        state.contacts.forEach { person ->
                            val selected = state.editSmsPersonId == person.id
                            // Selecting a person without SMS permission starts the permission
                            // request and still makes the selection. Deselecting never asks for
                            // permission.
                            DChip(person.name, selected) {
                                // 选中/取消：再次点击同一个人即取消绑定。
                                if (!selected && !smsGranted) actions.requestSmsPermission()
                                // Passing null removes the SMS binding for this task.
                                actions.selectSmsPerson(if (selected) null else person.id)
                            }
                        }
                    }
                    AiTextButton(stringResource(R.string.sms_manage_contacts), actions.openContacts)
                }
                // The message body field and its hints appear only while a person is selected.
                if (state.editSmsPersonId != null) {
                    DetailField(
                        state.editSmsBody,
                        actions.smsBodyChange,
                        stringResource(R.string.sms_body_hint),
                        lines = 4,
                    )
                    // The second number is the character count divided by 70, rounded up. For
                    // example, 70 characters gives 1 and 71 gives 2. With an empty body no count
                    // is shown.
                    val chars = state.editSmsBody.length
                    if (chars > 0) {
                        Text(
                            stringResource(R.string.sms_length_hint, chars, (chars + 69) / 70),
                            style = nnType.caption,
                            color = c.ink3,
                        )
                    }
                    // A red warning appears while a person is selected but SEND_SMS is not
                    // granted.
                    if (!smsGranted) {
                        Text(
                            stringResource(R.string.sms_permission_hint),
                            style = nnType.caption,
                            color = c.dangerFg,
                        )
                    }
                }
                // A sent time takes precedence over lastError. If the saved record has neither, no
                // status line is shown.
                state.editSmsSaved?.let { saved ->
                    if (saved.sentAt != null) {
                        Text(
                            stringResource(R.string.sms_status_sent, saved.name, fmtDue(saved.sentAt)),
                            style = nnType.caption,
                            color = c.ink3,
                        )
                    } else if (saved.lastError != null) {
                        Text(
                            stringResource(R.string.sms_status_failed, smsErrorLabel(saved.lastError)),
                            style = nnType.caption,
                            color = c.dangerFg,
                        )
                    }
                }
            }
            // Delete sits at the end of the scrolling form. Its action deletes the task and then
            // closes the detail view.
            AiTextButton(stringResource(R.string.task_delete), actions.deleteTask, color = c.dangerFg)
        }
        HairlineDivider()
        // The save bar sits outside the scroll area and adds navigation-bar padding, so it stays
        // above the system navigation bar.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(nnSpace.s8)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.Start,
        ) {
            AiPrimaryButton(stringResource(R.string.task_save), actions.save, Modifier.fillMaxWidth())
        }
    }
}

/**
 * Draws a section title in the label style above its content, with related spacing between the
 * children.
 */
@Composable
private fun DetailSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(title, style = nnType.label, color = NnTheme.colors.ink3)
        content()
    }
}

/**
 * Draws one subtask row: a check ring, the title, and a close icon for delete. A finished subtask
 * gets dimmer ink and a strikethrough, and weight(1f) lets the title take the space between the
 * two controls.
 */
@Composable
private fun SubtaskRowV2(title: String, done: Boolean, onToggle: () -> Unit, onDelete: () -> Unit) {
    val c = NnTheme.colors
    Row(
        Modifier.fillMaxWidth().heightIn(min = nnSize.rowSingle),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NnCheckRing(done, onToggle, contentDescription = stringResource(R.string.task_complete))
        Text(
            title,
            Modifier.weight(1f),
            style = nnType.body,
            color = if (done) c.ink3 else c.ink1,
            textDecoration = if (done) TextDecoration.LineThrough else null,
        )
        NnIconButton(
            onClick = onDelete,
            contentDescription = stringResource(R.string.task_delete),
            size = nnSize.controlSm,
        ) {
            Icon(
                painterResource(R.drawable.ic_close),
                null,
                Modifier.size(nnSize.iconMd),
                tint = c.ink3,
            )
        }
    }
}

/**
 * Draws a full-width text field. The lines argument is used only as maxLines, so it caps the
 * field's growth but does not set a minimum height.
 */
@Composable
private fun DetailField(value: String, onValueChange: (String) -> Unit, hint: String, lines: Int = 1) {
    NnTextField(value, onValueChange, hint, Modifier.fillMaxWidth(), maxLines = lines)
}

/**
 * Draws a chip as a selectable NnKey.
 */
@Composable
private fun DChip(label: String, selected: Boolean, onClick: () -> Unit) {
    NnKey(text = label, onClick = onClick, selected = selected)
}

/**
 * Draws a text field that fills the row next to a secondary "add" button. The button only calls
 * onAdd, so reading and clearing the input is left to that callback.
 */
@Composable
private fun DetailAddRow(value: String, onValueChange: (String) -> Unit, onAdd: () -> Unit, hint: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NnTextField(value, onValueChange, hint, Modifier.weight(1f))
        NnButton(
            text = stringResource(R.string.add),
            onClick = onAdd,
            variant = NnButtonVariant.Secondary,
            size = NnButtonSize.Lg,
        )
    }
}

/**
 * Formats a millisecond timestamp as month-day hour:minute in the default locale and time zone. A
 * new formatter is created on every call.
 */
private fun fmtDue(ms: Long): String {
    val sdf = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    return sdf.format(Date(ms))
}

/**
 * Joins a date, formatted with the pattern from the home_task_date_pattern resource, to a 24-hour
 * HH:mm time. Both parts use the default locale and time zone.
 */
@Composable
private fun fmtDueV2(ms: Long): String =
    SimpleDateFormat(stringResource(R.string.home_task_date_pattern), Locale.getDefault()).format(Date(ms)) +
        " " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))

/**
 * Maps the stored SMS failure reason codes to strings. Any code not listed, including a new one,
 * shows the generic error.
 */
@Composable
private fun smsErrorLabel(reason: String): String = stringResource(
    when (reason) {
        "limit_exceeded" -> R.string.sms_err_limit_exceeded
        "no_permission" -> R.string.sms_err_no_permission
        "no_service" -> R.string.sms_err_no_service
        "radio_off" -> R.string.sms_err_radio_off
        "contact_missing" -> R.string.sms_err_contact_missing
        else -> R.string.sms_err_generic
    },
)

/**
 * Returns true only when SEND_SMS is currently granted.
 */
private fun hasSendSms(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) ==
        PackageManager.PERMISSION_GRANTED

/**
 * Returns true only when ACCESS_FINE_LOCATION is currently granted. Coarse location alone does not
 * count.
 */
private fun hasFineLocation(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/** 以当前最近已知位置为中心建围栏（半径 150m）。拿不到定位时给出错误提示。 */
private fun addGeoHere(context: Context, vm: ChatViewModel, taskId: String, onEnter: Boolean) {
    // Only the cached last-known fix is used, so the fence centre may be stale, and no new
    // location update is requested.
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // GPS is tried first and the network provider is the fallback. A SecurityException is treated
    // the same as having no location.
    val loc = try {
        lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    } catch (_: SecurityException) {
        null
    }
    if (loc != null) {
        // The radius is 150 metres, and onEnter picks an arrive fence or a leave fence.
        vm.addGeoReminder(taskId, loc.latitude, loc.longitude, 150f, onEnter)
    } else {
        // With no location the error goes into the view-model state, where the banner in
        // TaskDetailContent shows it.
        vm.setError(context.getString(R.string.geo_no_location))
    }
}
