package com.evlenia.niannian.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnNote
import com.evlenia.niannian.app.ui.theme.NnSpace
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.NnType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
                horizontal = NnSpace.insetPage,
                vertical = NnSpace.related,
            ),
        title = stringResource(R.string.reschedule_note_title),
    ) {
        // An empty list still draws the note with only its title.
        suggestions.forEach { item ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text all width the button leaves, keeping each apply button
                // at the row's end.
                Text(
                    text = stringResource(
                        R.string.reschedule_item,
                        item.title,
                        dueTextV2(item.suggestedDue, false, todayStart),
                    ),
                    style = NnType.body,
                    color = NnTheme.colors.ink1,
                    modifier = Modifier.weight(1f),
                )
                // The same suggestedDue shown in the text is handed to onApply unchanged.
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
    NnKey(label = label, onClick = onClick, selected = selected)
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
 * A new SimpleDateFormat is built on each call because instances are not thread-safe. Output is
 * 24-hour in the device's default time zone, so 2:05 PM prints as "14:05".
 */
private fun formatTime(millis: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))
