package com.evlenia.niannian.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace

/** 全部 / 待办 / 已完成 三态筛选。 */
@Composable
private fun TaskFilterRow(
    filter: TaskFilter,
    onSelect: (TaskFilter) -> Unit,
) {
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
    // Scroll comes before padding, so the padding sits inside the scrolled content and moves with
    // the chips instead of staying fixed at the row edges. Swapping the order would clip chips at
    // the padded edge.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(
            horizontal = nnSpace.s8, vertical = nnSpace.s3,
        ),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        verticalAlignment = Alignment.Top,
    ) {
        // A null selection means no list filter, so this chip is the only one that can be selected
        // then.
        PriorityChip(
            label = stringResource(R.string.list_filter_all),
            selected = selectedListId == null,
            onClick = { onSelect(null) },
        )
        // The list id serves as both label and selection key. Two equal ids would both show as
        // selected, and an empty list leaves only the "all" chip.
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
    // The stats are packed from the start, not spread across the full width.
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
        // A zero count drops to ink3, e.g. today = 0 renders muted and today = 2 renders in ink1.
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
        // Only the overdue stat switches to the warning color when non-zero; the others use ink1.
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
