package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// Activation bar: onboarding title and body, the main button, and either the
// held-state row or the waiting caption.
@Composable
private fun StudioActivationBarV2(
    expired: Boolean,
    args: DrawArgs?,
    onClick: () -> Unit,
    onRelease: () -> Unit,
) {
    val colors = NnTheme.colors
    // 引导卡：左文案 + 右主按钮；有 held 时在下方接一行
    // （截断 prompt + 松开按钮），否则显示等待提示。
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
            .fillMaxWidth()
            .nnCardSurface()
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes whatever width the main button leaves. Long copy wraps
            // here instead of pushing the button out of the row.
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.workbench_onboard_title),
                    color = colors.ink1,
                    style = nnType.titleCard,
                )
                // Only the body line depends on expired. The title and button stay the same in
                // both states, so the card keeps the same layout.
                Text(
                    text = stringResource(
                        if (expired) R.string.workbench_onboard_expired_body
                        else R.string.studio_gate_l2,
                    ),
                    color = colors.ink2,
                    style = nnType.bodySm,
                )
            }
            Spacer(Modifier.width(nnSpace.group))
            NnButton(
                text = stringResource(R.string.workbench_onboard_button),
                onClick = onClick,
                size = NnButtonSize.Md,
            )
        }
        // A non-null args is the only signal for the held state. Exactly one of the held row or
        // the waiting caption is shown, never both.
        if (args != null) {
            // Held state: card only shows held · "prompt" (truncated) + release.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight plus a one-line ellipsis lets a long prompt shrink to the space left
                // over, so the release button always stays visible on the right.
                Text(
                    text = stringResource(R.string.studio_held_line, args.prompt),
                    color = colors.ink1,
                    style = nnType.bodySm,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(nnSpace.related))
                // The secondary variant and small size keep release visually below the main button
                // above it.
                NnButton(
                    text = stringResource(R.string.workbench_held_release),
                    onClick = onRelease,
                    variant = NnButtonVariant.Secondary,
                    size = NnButtonSize.Sm,
                )
            }
        } else {
            Text(
                text = stringResource(R.string.workbench_onboard_waiting),
                color = colors.ink3,
                style = nnType.caption,
            )
        }
    }
}
