package com.evlenia.niannian.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.style.TextOverflow

import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * 卡片内部顶部：标题（可附小标题）+ 与内容的分隔留白。
 */
@Composable
fun NnCardHeader(
    title: String,
    modifier: Modifier = Modifier,
    caption: String? = null,
) {
    val colors = NnTheme.colors
    Layout(
        content = {
            Text(title, style = nnType.titleCard, color = colors.ink1)
            if (caption != null) {
                Text(caption, style = nnType.caption.tnum, color = colors.ink3)
            }
        },
        modifier = modifier.fillMaxWidth().padding(bottom = NnComponent.Card.headGap),
    ) { measurables, constraints ->
        // Stack the title and the optional caption from top to bottom.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val placeables = measurables.map { it.measure(looseConstraints) }
        // The widest child sets the width, then it is coerced back into the constraints, so with
        // fillMaxWidth the header still spans the full width.
        val width = (placeables.maxOfOrNull { it.width } ?: 0)
            .coerceIn(constraints.minWidth, constraints.maxWidth)
        // Heights add up. For example, a title of 24px and a caption of 16px give 40px, and the
        // caption is placed at y=24.
        val height = placeables.sumOf { it.height }
            .coerceIn(constraints.minHeight, constraints.maxHeight)
        layout(width, height) {
            var y = 0
            placeables.forEach { placeable ->
                placeable.placeRelative(0, y)
                y += placeable.height
            }
        }
    }
}

/**
 * 便签结构：左侧竖线 + 竖排正文，可带一行 seed 标记的标题 + 可选 caption。
 */
@Composable
fun NnNote(
    modifier: Modifier = Modifier,
    seed: Boolean = true,
    title: String? = null,
    caption: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = NnTheme.colors
    // IntrinsicSize.Min gives the row the height of its tallest child, so fillMaxHeight stretches
    // the side line to the text and not to the parent's maximum height.
    Row(modifier = modifier.height(IntrinsicSize.Min)) {
        Box(
            modifier = Modifier
                .width(NnComponent.Note.lineWidth)
                .fillMaxHeight()
                .background(colors.lineStrong),
        )
        Column(modifier = Modifier.padding(start = NnComponent.Note.gap)) {
            if (title != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (seed) NnSeedMark(dotSize = NnComponent.Note.dot)
                    Text(
                        title,
                        style = nnType.label.copy(
                            fontSize = NnComponent.Note.titleSize,
                            lineHeight = NnComponent.Note.titleLineHeight,
                        ),
                        color = colors.ink2,
                        modifier = Modifier.alignByBaseline(),
                    )
                    // The caption only shows inside the title row, so it is ignored when title is
                    // null.
                    if (caption != null) {
                        Text(
                            caption,
                            style = nnType.caption,
                            color = colors.ink3,
                            modifier = Modifier.alignByBaseline(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Without a title there is no spacer, so the content starts flush at the top.
                Spacer(Modifier.height(nnSpace.tight))
            }
            content()
        }
    }
}
