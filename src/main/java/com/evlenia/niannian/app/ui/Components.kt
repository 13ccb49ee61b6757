/*
 * Shared Compose widgets: buttons that turn flags into NnButton variants and sizes, a circular
 * icon button with press-scale feedback, chips, dots, an error banner, a timed undo bar, dialog
 * action rows and a display-only switch. Colors, sizes, spacing and motion come from NnTheme and
 * the theme tokens. A color parameter left at Color.Unspecified means "use the theme default".
 * Some widgets resolve that here; others pass it on to NnButton. The circle button hands one
 * MutableInteractionSource to both pressScale and clickable so the scale follows real presses, and
 * UndoBar runs a countdown keyed by keyId.
 */
package com.evlenia.niannian.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

import kotlinx.coroutines.delay

/** 撤销条的默认停留时长（毫秒）。 */
const val UndoTimeoutMs: Long = 4000

/** 发丝线分隔线。 */
@Composable
fun HairlineDivider(modifier: Modifier = Modifier) {
    NnDivider(modifier = modifier)
}

/** 按压缩放反馈（按下时缩至 0.98）。 */
@Composable
private fun Modifier.pressScale(source: MutableInteractionSource): Modifier {
    // Only presses sent to this same source are seen here, so the caller must pass the identical
    // source to clickable, as AiCircleIconButton does.
    val pressed by source.collectIsPressedAsState()
    // The scale animates toward NnComponent.Button.pressScale while pressed and back to 1f on
    // release, so letting go also eases rather than snapping.
    val scale by animateFloatAsState(
        targetValue = if (pressed) NnComponent.Button.pressScale else 1f,
        animationSpec = tween(nnMotion.press, easing = nnMotion.enter),
        label = "pressScale",
    )
    // Scaling in a graphics layer changes drawing only, not measured size, so neighbouring layout
    // does not shift while a button is held.
    return graphicsLayer { scaleX = scale; scaleY = scale }
}

// —— 便捷入口（维持调用点语义，统一委派到 NN 设计系统）——

/** 主按钮。containerColor / contentColor 可覆写默认配色。 */
@Composable
fun AiPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
) = NnButton(
    text = text, onClick = onClick, modifier = modifier,
    variant = NnButtonVariant.Primary, enabled = enabled,
    containerColor = containerColor, contentColor = contentColor,
)

/** 次按钮。 */
@Composable
fun AiOutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) = NnButton(
    text = text, onClick = onClick, modifier = modifier,
    variant = NnButtonVariant.Secondary, enabled = enabled,
)

/** 对话框底部按钮（destructive 优先于 primary，否则为纯文字样式）。 */
@Composable
fun AiDialogButton(
    text: String,
    onClick: () -> Unit,
    primary: Boolean = false,
    destructive: Boolean = false,
    enabled: Boolean = true,
) = NnButton(
    text = text, onClick = onClick, size = NnButtonSize.Md,
    variant = when {
        // destructive is checked before primary, so passing both gives DangerFill.
        destructive -> NnButtonVariant.DangerFill
        primary -> NnButtonVariant.Primary
        else -> NnButtonVariant.Plain
    },
    enabled = enabled,
)

/** 纯文字按钮。 */
@Composable
fun AiTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) = NnButton(
    text = text, onClick = onClick, modifier = modifier,
    variant = NnButtonVariant.Plain, size = NnButtonSize.Md,
    contentColor = color,
)

/**
 * 圆形图标按钮。
 * contentDescription 为 null 时不设置语义描述。
 */
@Composable
fun AiCircleIconButton(
    onClick: () -> Unit,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = Color.Transparent,
    content: @Composable BoxScope.() -> Unit,
) {
    // Remembered so the same source survives recomposition; pressScale and clickable must share it
    // for the shrink to track presses.
    val source = remember { MutableInteractionSource() }
    // Modifier order matters: pressScale is outermost so the whole circle scales, and clip comes
    // before background and clickable so both the fill and the press indication stay inside the
    // circle.
    Box(
        modifier = modifier
            .pressScale(source)
            .size(nnSize.targetMin)
            .clip(CircleShape)
            .background(containerColor)
            .clickable(
                interactionSource = source,
                indication = LocalIndication.current,
                enabled = enabled,
                onClick = onClick,
            )
            .semantics(mergeDescendants = false) {
                // With mergeDescendants = false the children's semantics are not folded into this
                // node. When the description is null, this block sets nothing.
                if (contentDescription != null) this.contentDescription = contentDescription
            },
        contentAlignment = Alignment.Center,
    ) {
        // Content is centered in the targetMin-sized circle; ErrorBanner passes an icon with a
        // null description so only this button's description is announced.
        content()
    }
}

/** 标签：默认 sunken 底色 + ink2 文字。 */
@Composable
fun AiChip(
    text: String,
    modifier: Modifier = Modifier,
    containerColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
) {
    // Theme colors are read at composition and used only when a color argument is
    // Color.Unspecified.
    val c = NnTheme.colors
    // heightIn sets only a minimum, so larger text can make the chip taller. Passing a real
    // containerColor such as Color.Red replaces the sunken default.
    Box(
        modifier = modifier
            .heightIn(min = NnComponent.ChipTag.height)
            .clip(RoundedCornerShape(NnComponent.ChipTag.radius))
            .background(if (containerColor != Color.Unspecified) containerColor else c.sunken)
            .padding(horizontal = NnComponent.ChipTag.paddingX),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps the chip one line high however long the label is.
        Text(
            text = text,
            color = if (contentColor != Color.Unspecified) contentColor else c.ink2,
            style = nnType.caption,
            maxLines = 1,
        )
    }
}

/** 小圆点。 */
@Composable
fun StatusDot(color: Color, modifier: Modifier = Modifier, dotSize: Dp = 6.dp) {
    // background with CircleShape draws the round fill without clipping; the default diameter is 6
    // dp.
    Box(modifier = modifier.size(dotSize).background(color, CircleShape))
}

/** 脉冲小点。减少动效时显示静态小点。 */
@Composable
fun PulsingDot(
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 6.dp,
    period: Int = nnMotion.pulse,
) {
    // Returning here means the infinite transition is never created, so no animation runs while
    // reduce-motion is on.
    if (nnReduceMotion()) {
        Box(modifier = modifier.size(size).background(color, CircleShape))
        return
    }
    val transition = rememberInfiniteTransition(label = "pulse")
    // Each leg lasts period / 2 and RepeatMode.Reverse plays it back, so one dim-bright-dim cycle
    // takes period ms. For example, a period of 1200 gives 600 ms rising and 600 ms falling.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(period / 2, easing = nnMotion.standard),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulseAlpha",
    )
    // Only the alpha of the color changes; the dot's size stays fixed.
    Box(modifier = modifier.size(size).background(color.copy(alpha = alpha), CircleShape))
}

/** 错误条：dangerSoft 底 + dangerFg 文字，可选操作按钮与收起按钮。 */
@Composable
fun ErrorBanner(
    text: String,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
) {
    val c = NnTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(c.dangerSoft, RoundedCornerShape(nnRadius.sm))
            .padding(horizontal = nnSpace.group, vertical = nnSpace.related),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all leftover width, so the optional buttons stay at the end
        // and long messages wrap.
        Text(
            text = text,
            color = c.dangerFg,
            style = nnType.bodySm,
            modifier = Modifier.weight(1f),
        )
        // The action button appears only with a label. onAction defaults to an empty lambda, so a
        // label given without a handler shows a button that does nothing.
        if (actionLabel != null) {
            NnButton(
                text = actionLabel,
                onClick = onAction,
                variant = NnButtonVariant.Plain,
                size = NnButtonSize.Sm,
            )
        }
        // The dismiss button appears only when onDismiss is given. Its spoken description comes
        // from the string resource, while the inner icon has none.
        if (onDismiss != null) {
            AiCircleIconButton(
                onClick = onDismiss,
                contentDescription = stringResource(R.string.error_banner_dismiss),
            ) {
                // The padding shrinks the icon inside the fixed-size circle.
                Icon(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                    tint = c.ink3,
                    modifier = Modifier.padding(nnSpace.group),
                )
            }
        }
    }
}

/**
 * 撤销条：显示文字与撤销按钮，[timeoutMs] 后调用 onDismiss。
 */
@Composable
fun UndoBar(
    message: String,
    actionLabel: String,
    onUndo: () -> Unit,
    onDismiss: () -> Unit,
    keyId: Any?,
    modifier: Modifier = Modifier,
    timeoutMs: Long = UndoTimeoutMs,
) {
    // Recomposing with the same keyId keeps the running countdown. If the bar leaves composition
    // first, the effect is cancelled and onDismiss is not called.
    val c = NnTheme.colors
    val shape = RoundedCornerShape(nnRadius.md)

    // keyId 变化时重新开始倒计时，到时调用 onDismiss。
    LaunchedEffect(keyId) { delay(timeoutMs); onDismiss() }

    // The first padding leaves a margin outside the ink1 background and the second pads inside it.
    // The dark fill with canvas-colored text gives an inverted bar.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.s8, vertical = nnSpace.s4)
            .background(c.ink1, shape)
            .padding(start = nnSpace.block, end = nnSpace.s4)
            .heightIn(min = nnSize.controlLg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) pushes the undo button to the end of the bar.
        Text(
            text = message,
            color = c.canvas,
            style = nnType.bodySm,
            modifier = Modifier.weight(1f),
        )
        // Tapping only calls onUndo; the countdown keeps running unless the caller removes the bar
        // or changes keyId, so onDismiss may still fire afterwards.
        AiTextButton(
            text = actionLabel,
            onClick = onUndo,
            color = c.canvas,
        )
    }
}

/**
 * 对话框中的整行操作项：可选左侧图标 + 文字，整行可点击。
 */
@Composable
fun AiDialogActionRow(
    text: String,
    onClick: () -> Unit,
    color: Color = Color.Unspecified,
    iconRes: Int? = null,
) {
    val c = NnTheme.colors
    // One resolved color tints both icon and text, falling back to ink1 for Color.Unspecified.
    val rowColor = if (color != Color.Unspecified) color else c.ink1
    // clip precedes clickable so the press indication is rounded, and padding follows clickable so
    // the padded edges are clickable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = nnSize.rowSingle)
            .clip(RoundedCornerShape(nnRadius.sm))
            .clickable(onClick = onClick)
            .padding(horizontal = nnSpace.related),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null description because the text beside it already labels the row.
        if (iconRes != null) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                tint = rowColor,
                modifier = Modifier.padding(end = nnSpace.s4).size(nnSize.iconLg),
            )
        }
        Text(text = text, color = rowColor, style = nnType.body)
    }
}

/** 药丸形开关（仅展示状态，不处理点击）。 */
@Composable
fun AiPillSwitch(checked: Boolean) {
    // The thumb moves between 3 dp (pad) and 46 − 22 − 3 = 21 dp. Vertically, (28 − 22) / 2 = 3
    // dp, which equals pad, so the gap is even on all sides.
    val trackW = 46.dp
    val trackH = 28.dp
    val thumb = 22.dp
    val pad = 3.dp
    val c = NnTheme.colors
    // The track color animates between ink1 when on and sunken when off.
    val trackColor by animateColorAsState(
        if (checked) c.ink1 else c.sunken,
        label = "track",
    )
    // thumbX is applied below as start padding, so animating it slides the thumb along the
    // CenterStart-aligned track.
    val thumbX by animateDpAsState(
        if (checked) trackW - thumb - pad else pad,
        label = "thumb",
    )
    // The border is added only when unchecked. The switch reacts to nothing itself, so the caller
    // must change checked, for example from a clickable parent.
    Box(
        modifier = Modifier
            .width(trackW)
            .height(trackH)
            .background(trackColor, CircleShape)
            // 关闭状态加 lineStrong 描边。
            .then(if (!checked) Modifier.border(NnLine.border, c.lineStrong, CircleShape) else Modifier),
        contentAlignment = Alignment.CenterStart,
    ) {
        // 滑块：带一级阴影。
        Box(
            modifier = Modifier
                .padding(start = thumbX)
                .size(thumb)
                .nnElevation1(CircleShape)
                .background(c.sheet, CircleShape),
        )
    }
}
