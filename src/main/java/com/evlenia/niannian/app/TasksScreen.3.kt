package com.evlenia.niannian.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnInputRow
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Due text: all-day tasks show only the date ("today" for today); timed tasks show the time,
// prefixed with "yesterday" or the date when not due today.
@Composable
private fun dueTextV2(dueAt: Long, allDay: Boolean, todayStart: Long): String {
    // The pattern comes from a string resource, so each translation chooses its own date layout.
    val date = SimpleDateFormat(stringResource(R.string.home_task_date_pattern), Locale.getDefault()).format(Date(dueAt))
    val time = formatTime(dueAt)
    // Half-open one-day window in milliseconds. With todayStart at midnight, 23:59:59.999 counts
    // as today, but the next midnight does not.
    val isToday = dueAt >= todayStart && dueAt < todayStart + 86_400_000L
    // The 24 hours just before todayStart. Anything earlier, or from tomorrow on, falls through to
    // the date plus time.
    val isYesterday = dueAt >= todayStart - 86_400_000L && dueAt < todayStart
    // Order matters: the all-day checks run first, so an all-day task due yesterday shows its
    // date, never the "yesterday" label.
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
    // Passes every argument through unchanged and in the same order.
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
        if (parseError != null) {
            Text(
                stringResource(R.string.task_parse_failed, parseError),
                style = nnType.caption,
                color = colors.dangerFg,
                modifier = Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.tight),
            )
        }
        // Uses the same condition as sendEnabled below, so the schedule hint appears only when
        // sending is possible.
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
        // imePadding is applied after navigationBarsPadding, so the row sits above the keyboard
        // when it is open and above the navigation bar otherwise.
        NnInputRow(
            value = text,
            onValueChange = onTextChange,
            placeholder = stringResource(if (recording) R.string.input_listening else R.string.task_input_placeholder),
            sendEnabled = text.isNotBlank() && !parsing,
            parsing = parsing,
            onSend = onCreate,
            sendLabel = stringResource(R.string.task_create),
            modifier = Modifier
                .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
                .navigationBarsPadding()
                .imePadding(),
            accentText = if (recording) colors.dangerFg else colors.ink3,
            leading = {
                NnIconButton(
                    onClick = onMic,
                    contentDescription = stringResource(R.string.task_voice),
                    containerColor = if (recording) colors.dangerSoft else Color.Transparent,
                ) { micIconContent(recording, colors) }
            },
        )
    }
}
