package com.evlenia.niannian.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
fun NnRow(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    double: Boolean = false,
    paddingX: Dp = NnComponent.Row.paddingX,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(if (double) nnSize.rowDouble else nnSize.rowSingle)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = paddingX),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
        )
}

@Composable
fun NnGroupLabel(text: String, modifier: Modifier = Modifier, paddingX: Dp = NnComponent.Row.paddingX) {
    Text(
        text,
        color = NnTheme.colors.ink3,
        style = nnType.label,
        modifier = modifier.padding(
            start = paddingX,
            end = paddingX,
            top = NnComponent.Row.groupTop,
            bottom = NnComponent.Row.groupBottom,
        ),
        )
}

fun Modifier.nnDashedOutline(color: Color, shape: Shape, width: Dp = NnLine.border): Modifier {
    return drawBehind {
        val strokePx = width.toPx()
        // Inset by half the stroke width so the centred dashed stroke stays within bounds.
        val inset = strokePx / 2f
        // The outline is built a full stroke smaller and moved by half a stroke, so the stroke's
        // outer edge meets the bounds: a 2px stroke on 100x40 px gives a 98x38 outline drawn at
        // (1, 1).
        val outline = shape.createOutline(
            size = Size(size.width - strokePx, size.height - strokePx),
            layoutDirection = layoutDirection,
            density = this,
        )
        // Restored in finally so the shift never leaks into later drawing in this scope, even if
        // drawOutline throws.
        drawContext.transform.translate(inset, inset)
        try {
            drawOutline(
                outline = outline,
                color = color,
                style = Stroke(
                    width = strokePx,
                    pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(4.dp.toPx(), 3.dp.toPx()),
                        ),
                    ),
                )
        } finally {
            drawContext.transform.translate(-inset, -inset)
        }
    }
}

/** A radio mark: a ring, with an inner dot once selected. */
@Composable
fun NnRadio(checked: Boolean, modifier: Modifier = Modifier) {
    val ink = if (checked) NnTheme.colors.ink1 else NnTheme.colors.ink3
    Box(
        modifier = modifier
            .size(NnComponent.Check.size)
            .drawBehind {
                val strokePx = NnComponent.Check.stroke.toPx()
                // Placing the ring's centre line half a stroke inside keeps its outer edge on the
                // box edge: 48px across with a 4px stroke gives r = 22.
                val r = size.minDimension / 2f - strokePx / 2f
                drawCircle(color = ink, radius = r, style = Stroke(strokePx))
                if (checked) {
                    // The dot keeps a fixed 5dp radius whatever Check.size is.
                    drawCircle(color = ink, radius = 5.dp.toPx())
                }
            },
        )
}
