package com.evlenia.niannian.app.ui

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

enum class NnTagTone { Neutral, Danger, Warning, Success }

/** 键盘 / 筛选等短按钮签。 */
@Composable
fun NnKey(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    on: Boolean = false,
    small: Boolean = false,
    active: Boolean = true,
) {
    val c = NnTheme.colors
    val interaction = remember { MutableInteractionSource() }
    // The same interaction source feeds nnPressScale and clickable, so the press effect follows
    // this key's own touches. The minimum touch size is applied to the caller's modifier before
    // anything else.
    val pressed = nnPressScale(modifier.minimumInteractiveComponentSize(), interaction)
    val shape = RoundedCornerShape(NnComponent.ChipAction.radius)
    // Clip comes before background and clickable so the fill and the indication stay inside the
    // rounded shape. Padding comes last, so the padded area is tappable too.
    Box(
        modifier = pressed
            .heightIn(min = if (small) NnComponent.ChipAction.heightSm else NnComponent.ChipAction.height)
            .clip(shape)
            .background(if (on) c.ink1 else c.sunken)
            .clickable(interactionSource = interaction, indication = LocalIndication.current,
              enabled = active, onClick = onClick)
            .padding(horizontal = NnComponent.ChipAction.paddingX, vertical = nnSpace.tight),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text     = text,
            style    = nnType.bodySm,
            color    = when {
                // Disabled is checked first, so a key that is both on and inactive gets ink4 text
                // on the ink1 background.
                !active -> c.ink4
                on      -> c.canvas
                else    -> c.ink2
            },
            maxLines = 1,
        )
    }
}

/** 标签 / 微标签。 */
@Composable
fun NnTag(
    text: String,
    modifier: Modifier = Modifier,
    tone: NnTagTone = NnTagTone.Neutral,
    bg: Color = Color.Unspecified,
) {
    val c = NnTheme.colors
    val (fallbackBg, fg) = when (tone) {
        NnTagTone.Neutral -> c.sunken to c.ink2
        NnTagTone.Danger  -> c.dangerSoft to c.dangerFg
        NnTagTone.Warning -> c.warningSoft to c.warningFg
        NnTagTone.Success -> c.successSoft to c.successFg
    }
    Box(
        modifier    = modifier
            .heightIn(min = NnComponent.ChipTag.height)
            .clip(RoundedCornerShape(NnComponent.ChipTag.radius))
            .background(if (bg != Color.Unspecified) bg else fallbackBg)
            .padding(horizontal = NnComponent.ChipTag.paddingX),
        contentAlignment = Alignment.Center,
    ) { Text(text, style = nnType.caption, color = fg, maxLines = 1) }
}

/** 条目行：时间 + 正文，整行可点击。 */
@Composable
fun NnEntryItem(
    timeText: String,
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val c = NnTheme.colors
    // With the default empty onClick, the row still takes clicks and shows the indication.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = LocalIndication.current,
                onClick = onClick,
            )
            .padding(vertical = nnSpace.md + nnSpace.xs),
        verticalArrangement = Arrangement.spacedBy(nnSpace.sm),
    ) {
        Text(timeText, style = nnType.caption, color = c.ink4)
        // Unlike the chips, the body has no line limit and wraps fully.
        Text(
            text     = text,
            style    = nnType.body,
            color    = c.ink1,
        )
    }
}
