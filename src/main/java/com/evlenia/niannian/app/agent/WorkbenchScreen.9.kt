package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * The dot colour comes from status, while label is shown as given, so the two must be kept in step
 * by the caller.
 */
@Composable
private fun StatusRowV2(status: String, label: String) {
    val colors = NnTheme.colors
    Row(
        modifier = Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
    ) {
        // Status matching is exact and case-sensitive, so only "PROVISIONING", lowercase
        // "connecting" and "FAILED" get a colour; any other value, empty included, falls back to
        // the neutral ink3 dot.
        val dot = when (status) {
            "PROVISIONING", "connecting" -> colors.warningFill
            "FAILED" -> colors.dangerFill
            else -> colors.ink3
        }
        Box(
            Modifier
                .size(NnComponent.Answer.dot)
                .background(dot, CircleShape),
        )
        Text(label, style = nnType.caption, color = colors.ink3)
    }
}

@Composable
private fun OnboardCardV2(
    agentMissing: Boolean,
    connectFailed: Boolean,
    onOpenStars: () -> Unit,
    onOpenMenu: () -> Unit,
) {
    val colors = NnTheme.colors
    // Modifier order matters: the first padding sits outside the card surface as page spacing, and
    // the last sits inside it as card padding.
    Column(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
            .fillMaxWidth()
            .nnCardSurface()
            .padding(NnComponent.Card.padding),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.workbench_onboard_title), style = nnType.titleCard, color = colors.ink1)
        // agentMissing only swaps the body text; the title and button stay the same.
        Text(
            stringResource(
                if (agentMissing) R.string.workbench_onboard_expired_body else R.string.workbench_onboard_body,
            ),
            style = nnType.bodySm, color = colors.ink2,
            modifier = Modifier.padding(top = nnSpace.tight),
        )
        NnButton(
            stringResource(R.string.workbench_onboard_button), onClick = onOpenStars,
            modifier = Modifier.padding(top = nnSpace.group).fillMaxWidth(),
        )
        // connectFailed only picks the caption text and does not disable the button above.
        Text(
            stringResource(if (connectFailed) R.string.workbench_onboard_held else R.string.workbench_onboard_waiting),
            style = nnType.caption, color = colors.ink3,
            modifier = Modifier.padding(top = nnSpace.related),
        )
        // 隐私菜单入口：左移一个按钮内边距，使文字与卡片内容对齐。
        NnButton(stringResource(R.string.workbench_menu_privacy), onOpenMenu,
            variant = NnButtonVariant.Plain, size = NnButtonSize.Sm,
            modifier = Modifier.offset(x = -NnComponent.Button.paddingSm))
    }
}
