package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.nnDashedOutline
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.NnType

// ─── 暂存气泡（虚线边框 + 释放按钮）────
@Composable
private fun HeldBubbleV2(text: String, onRelease: () -> Unit) {
    val colors = NnTheme.colors
    val radius = NnComponent.Bubble.radius
    // RoundedCornerShape takes corners as topStart, topEnd, bottomEnd, bottomStart, so radiusTail
    // lands on the bottom-end corner, the side the bubble is aligned to.
    val clipShape = RoundedCornerShape(
        radius,
        radius,
        NnComponent.Bubble.radiusTail,
        radius,
    )
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Takes the smaller of 80% of the available width and the component cap. For example,
        // 400dp available gives 320dp unless Bubble.maxWidth is lower.
        val maxW = minOf(maxWidth * 0.80f, NnComponent.Bubble.maxWidth)
        // End alignment pins both the bubble and the hint row to the end edge.
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.End,
        ) {
            // The outline comes before the padding, so the dashed border encloses the padding as
            // well as the text.
            Text(
                text = text,
                modifier = Modifier
                    .widthIn(max = maxW)
                    .nnDashedOutline(
                        color = colors.lineStrong,
                        shape = clipShape,
                    )
                    .padding(
                        horizontal = NnComponent.Bubble.paddingX,
                        vertical = NnComponent.Bubble.paddingY,
                    ),
                color = colors.ink2,
                style = NnType.body,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = stringResource(R.string.workbench_held_hint),
                    color = colors.ink3,
                    style = NnType.caption,
                )
                NnButton(
                    text = stringResource(R.string.workbench_held_release),
                    onClick = onRelease,
                    variant = NnButtonVariant.Plain,
                    size = NnButtonSize.Sm,
                )
            }
        }
    }
}
