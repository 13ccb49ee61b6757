package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnRadius
import com.evlenia.niannian.app.ui.theme.NnSpace
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.NnType

@Composable
private fun WorkTileV2(summary: WorkSummary, thumb: String, onClick: () -> Unit) {
    val c = NnTheme.colors
    // Tile: card surface, xs corners, related padding; square Crop thumbnail, then title + meta caption.
    Column(
        Modifier
            .nnCardSurface()
            .clickable(onClick = onClick)
            .padding(NnSpace.related),
        verticalArrangement = Arrangement.spacedBy(NnSpace.tight),
    ) {
        // Clip comes before background so the sunken fill takes the rounded corners and shows
        // while the thumbnail is empty or still loading. The 1:1 aspect ratio makes the thumbnail
        // as tall as it is wide.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(NnRadius.xs))
                .background(c.sunken),
        ) {
            // Crop fills the whole square and trims overflow, so thumbnails of any shape leave no
            // letterbox bands.
            LocalImage(thumb, Modifier.fillMaxSize(), ContentScale.Crop)
        }
        // The title is capped at one line so a long title cannot push the meta caption down.
        Text(
            summary.title,
            color = c.ink1,
            style = NnType.body,
            maxLines = 1,
            modifier = Modifier.padding(start = NnSpace.tight, top = NnSpace.tight, end = NnSpace.tight),
        )
        // Tabular numerals keep the count digits a fixed width.
        Text(
            "${stringResource(R.string.studio_work_meta, summary.count, relativeDay(summary.updatedAt))}",
            color = c.ink3,
            style = NnType.caption.tnum,
            modifier = Modifier.padding(start = NnSpace.tight, end = NnSpace.tight, bottom = NnSpace.tight),
        )
    }
}

// 闸口卡：标题 + 说明行 + 可选附注 + 整宽按钮，外层可纵向滚动。
@Composable
private fun StudioGateCardV2(title: String, lines: List<String>, attached: String?, actionLabel: String, onAction: () -> Unit) {
    val c = NnTheme.colors
    // The scroll lets a long list of lines stay reachable on short screens instead of being cut
    // off.
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = NnSpace.insetPage, vertical = NnSpace.related),
    ) {
        Column(
            Modifier.fillMaxWidth().nnCardSurface().padding(NnComponent.Card.padding),
            verticalArrangement = Arrangement.spacedBy(NnSpace.tight),
        ) {
            Text(title, color = c.ink1, style = NnType.titleCard)
            lines.forEach { Text(it, color = c.ink2, style = NnType.bodySm) }
            // A null note adds no row. Its top padding is added to the column's spacing.
            attached?.let { Text(it, color = c.ink3, style = NnType.caption, modifier = Modifier.padding(top = NnSpace.tight)) }
            NnButton(actionLabel, onAction, Modifier.padding(top = NnSpace.related).fillMaxWidth())
        }
    }
}
