package com.evlenia.niannian.app

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnCardHeader
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// A stat block taking an equal share of its row: the number above its label.
@Composable
private fun RowScope.BriefStatV2(
    value: Int,
    @StringRes labelRes: Int,
    color: Color,
) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A plain string template adds no digit grouping, so 1234 shows as "1234".
        Text(
            text = "$value",
            style = nnType.numeralLg,
            color = color
        )
        Text(
            text = stringResource(labelRes),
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
        // With an empty list the card shows only its header.
        events.forEach { ev ->
            Row(
                modifier = Modifier.padding(vertical = nnSpace.tight),
                horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
                verticalAlignment = Alignment.Top,
            ) {
                // Aligning by baseline keeps the smaller caption time level with the first line of
                // the title.
                Text(
                    text = formatTime(ev.startMs),
                    style = nnType.caption.tnum,
                    color = colors.ink3,
                    modifier = Modifier.alignByBaseline()
                )
                // The weight(1f) gives the title all the width left after the time, so a long
                // title wraps in its own column instead of pushing the time aside. Baseline
                // alignment overrides the row's Top alignment for both texts.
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
