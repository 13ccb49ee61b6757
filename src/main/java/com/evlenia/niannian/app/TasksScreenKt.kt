package com.evlenia.niannian.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCheckRing
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
private fun TaskRowV2(
    task: UiTask,
    now: Long,
    onClick: () -> Unit,
    onCheck: () -> Unit,
    onDelete: () -> Unit,
    onDefer: () -> Unit,
    onDrop: () -> Unit,
) {
    val c = NnTheme.colors
    val done = task.status == "done"
    // Cancelled tasks are struck through and dimmed like done ones, but the check ring below is
    // checked only for done.
    val settled = done || task.status == "cancelled"  // 已完成或已取消
    // Copied to a local so the null check can smart-cast it for the comparison with now.
    val dueAt0 = task.dueAt
    // A task counts as overdue only while it is neither done nor cancelled and has a due time
    // strictly before now. A null dueAt is never overdue.
    val overdue = !settled && dueAt0 != null && dueAt0 < now
    Column(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.group)) {
            // 勾圈 / 主体 / 删除
            Box(Modifier.height(nnSize.rowSingle), contentAlignment = Alignment.Center) {
                NnCheckRing(
                    checked = done,
                    onClick = onCheck,
                    contentDescription = stringResource(R.string.task_complete),
                )
            }
            // Only the body column opens the task, so taps on the ring or the delete button don't
            // trigger onClick.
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
                val due = task.dueAt?.let { dueTextV2(it, task.allDay, now) }
                val pri = priorityLabel(task.priority)
                // The whole tag row is skipped when it has nothing to show, so no empty spaced row
                // is left behind.
                if (due != null || pri != null || task.hasRecurrence) {
                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(nnSpace.inline)) {
                        if (due != null) {
                            val dueLabel = if (overdue)
                                stringResource(R.string.home_task_overdue_at, due) else due
                            Text(
                                dueLabel,
                                style = nnType.caption.tnum,
                                color = if (overdue) c.dangerFg else c.ink3,
                            )
                        }
                        if (pri != null) {
                            NnTag(
                                label = pri,
                                tone = if (task.priority == "high") NnTagTone.Warning else NnTagTone.Neutral,
                            )
                        }
                        if (task.hasRecurrence) {
                            NnTag(label = stringResource(R.string.task_recurring))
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
                    // The enclosing button already carries the description, so the icon has none.
                    Icon(painterResource(R.drawable.ic_close), contentDescription = null,
                        modifier = Modifier.size(nnSize.iconMd), tint = c.ink3)
                }
            }
        }
        // 被顺延过的任务：显示顺延次数，提供「顺延」与「放下」两个动作。
        if (task.isDodged) {
            // The start padding equals the check ring width plus the row gap, so this line lines
            // up under the title column.
            Row(Modifier.fillMaxWidth()
                .padding(start = NnComponent.Check.size + nnSpace.group, bottom = nnSpace.related),
                verticalAlignment = Alignment.CenterVertically) {
                // deferredCount is passed twice: once to pick the plural form, once as the format
                // argument.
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
