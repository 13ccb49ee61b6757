package com.evlenia.niannian.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// ═══════════════════════════════════════════════════════════════════════════════════════════════
//  基础组件
// ═══════════════════════════════════════════════════════════════════════════════════════════════

/** 按钮的 5 种 variant */
internal enum class NnButtonVariant { Primary, Secondary, Plain, Danger, DangerFill }

/** 按钮尺寸：sm / md / lg */
internal enum class NnButtonSize { Sm, Md, Lg }

/**
 * 扁平按钮。Secondary / Danger 使用抬升表层（sheet）加细边框。
 */
@Composable
internal fun NnButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: NnButtonVariant = NnButtonVariant.Primary,
    size: NnButtonSize = NnButtonSize.Lg,
    enabled: Boolean = true,
    contentColor: Color = Color.Unspecified,
    disabledContainerColor: Color = Color.Unspecified,
    disabledContentColor: Color = Color.Unspecified,
) {
    val colors = NnTheme.colors
    // The same source drives nnPressScale and clickable, so the scale and the indication react to
    // the same presses.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(NnComponent.Button.radius)

    val height = when (size) {
        NnButtonSize.Sm -> nnSize.controlSm
        NnButtonSize.Md -> nnSize.controlMd
        NnButtonSize.Lg -> nnSize.controlLg
    }
    val hPad = when (size) {
        NnButtonSize.Sm -> NnComponent.Button.paddingSm
        NnButtonSize.Md -> NnComponent.Button.paddingMd
        NnButtonSize.Lg -> NnComponent.Button.paddingLg
    }

    // Only Secondary and Danger get a border, and only while enabled, so a disabled outlined
    // button shows no border.
    val isOutlined = variant == NnButtonVariant.Secondary || variant == NnButtonVariant.Danger
    // A disabled Plain button stays transparent and ignores disabledContainerColor; other disabled
    // variants use that color, or sunken when it is Unspecified.
    val baseBg = when {
        !enabled && variant == NnButtonVariant.Plain -> Color.Transparent
        !enabled -> if (disabledContainerColor != Color.Unspecified) {
            disabledContainerColor
        } else {
            colors.sunken
        }
        variant == NnButtonVariant.Primary -> colors.ink1
        variant == NnButtonVariant.DangerFill -> colors.dangerFill
        variant == NnButtonVariant.Plain -> Color.Transparent
        // Secondary / Danger：抬升表层。
        else -> colors.sheet
    }
    // The disabled check comes first, so contentColor is ignored while disabled; when enabled it
    // overrides every variant's default, Danger included.
    val textColor = when {
        !enabled -> if (disabledContentColor != Color.Unspecified) disabledContentColor else colors.ink4
        contentColor != Color.Unspecified -> contentColor
        variant == NnButtonVariant.Primary -> colors.canvas
        variant == NnButtonVariant.DangerFill -> colors.onDanger
        variant == NnButtonVariant.Danger -> colors.dangerFg
        variant == NnButtonVariant.Plain -> colors.ink2
        else -> colors.ink1
    }

    // Order matters: clip comes before background and clickable, so the fill and the indication
    // follow the rounded shape. Padding comes after clickable, so the padded area is tappable too.
    Box(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .nnPressScale(interactionSource)
            .heightIn(min = height)
            .clip(shape)
            .background(baseBg)
            .then(
                if (isOutlined && enabled) {
                    Modifier.border(1.dp, colors.lineBorder, shape)
                } else {
                    Modifier
                },
            )
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                enabled = enabled,
                onClick = onClick,
            )
            .padding(horizontal = hPad, vertical = nnSpace.inline),
        contentAlignment = Alignment.Center,
    ) {
        // Long labels wrap to at most two lines and then end with an ellipsis. The button grows
        // past its minimum height instead of cutting text off.
        Text(
            text = text,
            color = textColor,
            style = nnType.button,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
