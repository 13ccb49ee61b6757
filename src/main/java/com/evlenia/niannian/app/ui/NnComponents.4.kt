package com.evlenia.niannian.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlin.ranges.coerceAtLeast

/**
 * Single-choice row. The whole row is one selectable target with the radio-button role, so the
 * inner NnRadio is given no click handler of its own.
 */
@Composable
fun NnRadioRow(
    selected: Boolean,
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    val c = NnTheme.colors
    // Body line height in dp, used to centre the control on the first text line. If the line is
    // 24dp and the check is 20dp, the top padding is 2dp. A check taller than the line gets zero
    // padding, not a negative one.
    val lineToDp = with(LocalDensity.current) { nnType.body.lineHeight.toDp() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = nnSize.rowSingle)
            .selectable(
                selected = selected,
                onClick = onClick,
                role = Role.RadioButton,
            )
            .padding(vertical = nnSpace.related),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
        verticalAlignment = Alignment.Top,
    ) {
        // Pad the control down so it is centered on the first text line.
        NnRadio(
            selected = selected,
            modifier = Modifier.padding(top = ((lineToDp - NnComponent.Check.size) / 2).coerceAtLeast(0.dp)),
        )
        // The weight lets the text take the leftover width and wrap, so the control keeps its
        // size.
        Column(horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
            Text(text = title, style = nnType.body, color = c.ink1)
            // An empty subtitle is handled like null, so no blank second line is added.
            if (!subtitle.isNullOrEmpty()) {
                Text(text = subtitle, style = nnType.bodySm, color = c.ink3)
            }
        }
    }
}

/**
 * Check ring. Unselected = a ring; selected = ink-filled disc with a canvas check.
 * [onClick] is the tap target; when it is null the ring is not clickable.
 */
@Composable
fun NnCheckRing(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    val c = NnTheme.colors
    // The fill and the check mark share one tween so they move in step.
    val fill by animateColorAsState(
        targetValue = if (selected) c.ink1 else Color.Transparent,
        animationSpec = tween(nnMotion.fast, easing = nnMotion.standard),
        label = "checkFill",
    )
    val mark by animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        animationSpec = tween(nnMotion.fast, easing = nnMotion.standard),
        label = "checkMark",
    )
    // Colours are read during composition so the draw lambda only captures plain values.
    val ring = c.ink3
    val canvas = c.canvas
    Box(
        modifier = modifier
            .size(NnComponent.Check.size)
            .clip(CircleShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics {
                // The checkbox role is set even when the ring is not clickable.
                role = Role.Checkbox
                if (contentDescription != null) this.contentDescription = contentDescription
            }
            .drawBehind {
                // The stroke is converted at draw time so it follows the current density.
                nnCheckRing(mark, ring, canvas, fill, strokePx = 2.dp.toPx())
            },
    )
}
