package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.nnType

/** Row content when tasks are hidden: N, the next task's start time + title, "›". */
internal class TodayTasksRowContent(
    private val hidden: List<UiTask>,
    private val next: UiTask,
    private val todayStart: Long,
    private val nn: NnColors,
) {
    /**
     * RowScope receiver is needed for Modifier.weight, so this must be invoked inside a Row.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Weight 1f lets this text shrink and ellipsize on one line, so the trailing "›" always
        // keeps its full width.
        Text(
            stringResource(
                R.string.home_more_tasks, hidden.size, taskClock(next, todayStart), next.title,
            ),
            Modifier.weight(1f),
            color = nn.ink2,
            style = nnType.bodySm,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text("›", color = nn.ink3, style = nnType.bodySm)
    }
}
