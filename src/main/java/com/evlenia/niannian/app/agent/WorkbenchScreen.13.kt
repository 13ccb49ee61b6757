package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnSeedMark
import com.evlenia.niannian.app.ui.rememberNnPulse
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
private fun ThinkingIndicatorV2() {
    val pulseAlpha = rememberNnPulse(true)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The seed mark fades in and out with the pulse while the agent is thinking.
        NnSeedMark(
            modifier = Modifier.graphicsLayer { alpha = pulseAlpha },
            isBreathing = true,
        )
        Text(
            text = stringResource(R.string.workbench_thinking),
            style = nnType.caption,
            color = NnTheme.colors.ink3,
        )
    }
}

/**
 * Tapping anywhere on the header row calls onToggle; expanded only rotates the chevron.
 */
@Composable
private fun StepHeadV2(
    label: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    extra: String? = null,
    extraColor: Color = Color.Unspecified,
) {
    val colors = NnTheme.colors
    // Clip comes before clickable so the press ripple stays inside the rounded corners, and
    // padding comes after it so the vertical padding is part of the tap target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(nnRadius.xs))
            .clickable(onClick = onToggle)
            .padding(vertical = nnSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A long label is kept to one line and ellipsized so the extra text and chevron stay in
        // the row.
        Text(
            text = label,
            style = nnType.bodySm,
            color = colors.ink3,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (extra != null) {
            // Color.Unspecified means no override, so the extra text falls back to the label's
            // ink3.
            Text(
                text = extra,
                style = nnType.bodySm,
                color = if (extraColor != Color.Unspecified) extraColor else colors.ink3,
            )
        }
        // Chevron points down when the step is expanded.
        Text(
            text = "›",
            modifier = Modifier
                .padding(start = nnSpace.tight)
                .graphicsLayer { rotationZ = if (expanded) 90f else 0f },
            style = nnType.bodySm,
            color = colors.ink3,
        )
    }
}

@Composable
private fun CodeBlockV2(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the sunken fill takes the rounded corners, and padding comes
    // before horizontalScroll so the inset stays fixed while long lines scroll inside it rather
    // than wrapping.
    Text(
        text = text,
        style = nnType.code,
        color = color,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(nnRadius.sm))
            .background(NnTheme.colors.sunken)
            .padding(horizontal = nnSpace.group, vertical = nnSpace.related)
            .horizontalScroll(rememberScrollState()),
    )
}
