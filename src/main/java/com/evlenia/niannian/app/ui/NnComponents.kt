/*
 * Supplies reusable Compose building blocks whose colors, sizes, spacing and type all come from
 * NnTheme.colors and the nnType, nnSpace, nnSize, nnRadius, nnMotion and NnComponent tokens, so
 * they follow the active theme. Interactive pieces create one MutableInteractionSource and pass it
 * both to clickable or BasicTextField and to a reader such as nnPressScale or
 * collectIsFocusedAsState, so press and focus feedback depend on that sharing. Shadows go through
 * nnElevation1 or nnComposerCard, which drop them in dark theme. Motion settings flow from
 * LocalNnReduceMotion through nnReduceMotion into rememberNnPulse and NnSignature, and the check
 * ring passes its animated State objects straight into a draw function.
 */
package com.evlenia.niannian.app.ui

import android.provider.Settings
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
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
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnElevation
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

import kotlin.ranges.coerceAtLeast

/**
 * 本文件：跨页面复用的组件。
 */

/** 启用等宽数字（`tnum` 字体特性）。 */
val TextStyle.tnum: TextStyle
    get() = copy(fontFeatureSettings = "tnum")

/** 1px 分隔线，可设置起始缩进。 */
@Composable
fun NnDivider(
    modifier: Modifier = Modifier,
    indent: Dp = 0.dp,
) {
    // Converts exactly one physical pixel to dp, so the line stays one device pixel thick at any
    // density; at density 3 this is about 0.33dp.
    val hairline = with(LocalDensity.current) { 1.toDp() }
    Box(
        modifier
            .padding(start = indent)
            .fillMaxWidth()
            .height(hairline)
            .background(NnTheme.colors.lineDivider)
    )
}

/**
 * 圆点标记：ring 时为描边圆环，否则为实心圆（seed 时用 seed 色，否则用 ink2 色）。
 */
@Composable
fun NnSeedMark(
    modifier: Modifier = Modifier,
    size: Dp = NnComponent.Answer.dot,
    ring: Boolean = false,
    seed: Boolean = false,
) {
    val colors = NnTheme.colors
    Box(
        modifier
            .size(size)
            .then(
                if (ring) {
                    // ring wins over seed: with ring true the mark is an ink2 outline and the seed
                    // flag has no effect.
                    Modifier.border(NnComponent.Answer.localRing, colors.ink2, CircleShape)
                } else {
                    Modifier.background(if (seed) colors.seed else colors.ink2, CircleShape)
                }
            )
    )
}

/**
 * 卡片：e1 阴影 + 圆角 + sheet 背景。
 *
 * - 仅当传入 onClick 时才可点击。
 * - 内边距默认取 NnComponent.Card.padding。
 */
@Composable
fun NnCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(all = NnComponent.Card.padding),
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = NnTheme.colors
    val shape = RoundedCornerShape(NnComponent.Card.radius)
    // The shadow comes before clip, so it is drawn outside the rounded shape. clickable sits after
    // clip and background but before padding, so the ripple follows the corners and also covers
    // the padded area.
    Column(
        modifier = modifier
            .nnElevation1(shape)
            .clip(shape)
            .background(colors.sheet)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(contentPadding),
        content = content,
    )
}

/**
 * e1 阴影；暗色主题下不加阴影。
 */
@Composable
fun Modifier.nnElevation1(shape: Shape): Modifier {
    // Returns the receiver unchanged in dark theme, so the chain continues with no shadow at all.
    if (NnTheme.isDark) return this
    val colors = NnTheme.colors
    val e1 = NnElevation.e1
    // clip = false keeps this modifier from clipping content, so callers such as NnCard and
    // nnCardSurface clip to the same shape right after it. Both shadow colors are ink1 with the
    // alpha from the e1 token.
    return shadow(
        elevation = e1.elevation,
        shape = shape,
        clip = false,
        ambientColor = colors.ink1.copy(alpha = e1.ambientAlpha),
        spotColor = colors.ink1.copy(alpha = e1.spotAlpha),
    )
}

/**
 * 卡片表面：e1 阴影 + 圆角裁剪 + sheet 背景；bordered 时再加一圈 lineStrong 描边。
 */
@Composable
fun Modifier.nnCardSurface(bordered: Boolean = false): Modifier {
    val colors = NnTheme.colors
    val shape = RoundedCornerShape(NnComponent.Card.radius)
    // Uses the same radius as NnCard, so a surface built here matches a card. The optional border
    // is drawn after the clip and background, on top of the sheet fill.
    return nnElevation1(shape)
        .clip(shape)
        .background(colors.sheet)
        .then(
            if (bordered) Modifier.border(NnLine.border, colors.lineStrong, shape) else Modifier
        )
}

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
    // Measures the title and the optional caption with a Layout and stacks them with no gap
    // between them; the only spacing is the headGap bottom padding on the modifier.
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
        // Min sizes are dropped so each child measures to its own text size instead of being
        // stretched to the full width that fillMaxWidth forces.
        val placeables = measurables.map { it.measure(looseConstraints) }
        // Width is the widest child clamped into the constraints. With fillMaxWidth in a bounded
        // parent, min equals max, so the result is the full max width.
        val width = (placeables.maxOfOrNull { it.width } ?: 0)
            .coerceIn(constraints.minWidth, constraints.maxWidth)
        // Worked example: a 20px title and a 16px caption give a 36px height, then clamped to the
        // incoming height range.
        val height = placeables.sumOf { it.height }
            .coerceIn(constraints.minHeight, constraints.maxHeight)
        layout(width, height) {
            // y accumulates each child's height, so the caption lands directly below the title;
            // placeRelative mirrors x in right-to-left layouts, so there each line hugs the right
            // edge.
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
    // IntrinsicSize.Min gives the row the height its content needs, so the side line's
    // fillMaxHeight stretches exactly to the text column and not to the parent's maximum.
    Row(modifier = modifier.height(IntrinsicSize.Min)) {
        Box(
            modifier = Modifier
                .width(NnComponent.Note.lineWidth)
                .fillMaxHeight()
                .background(colors.lineStrong),
        )
        // The gap after the line is start padding on the column, so it flips with layout
        // direction.
        Column(modifier = Modifier.padding(start = NnComponent.Note.gap)) {
            if (title != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The seed mark is centred vertically while the title and caption align by
                    // baseline, so their different font sizes share one baseline.
                    if (seed) NnSeedMark(size = NnComponent.Note.dot)
                    Text(
                        title,
                        style = nnType.label.copy(
                            fontSize = NnComponent.Note.titleSize,
                            lineHeight = NnComponent.Note.titleLineHeight,
                        ),
                        color = colors.ink2,
                        modifier = Modifier.alignByBaseline(),
                    )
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
                // The tight spacer is added only when a title row exists; without a title, the
                // content starts level with the top of the side line.
                Spacer(Modifier.height(nnSpace.tight))
            }
            content()
        }
    }
}

/** 键盘 / 筛选等短按钮签。 */
@Composable
fun NnKey(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    small: Boolean = false,
    enabled: Boolean = true,
) {
    val c = NnTheme.colors
    val interaction = remember { MutableInteractionSource() }
    // This value is a Modifier, not a flag: the caller's modifier plus the minimum touch size and
    // the press-scale layer. The same interaction source goes to clickable below, so scaling
    // follows real presses.
    val pressed = modifier.minimumInteractiveComponentSize().nnPressScale(interaction)
    val shape = RoundedCornerShape(NnComponent.ChipAction.radius)
    // The minimum height depends on small. clip comes before background and clickable, so both the
    // fill and the ripple follow the rounded shape.
    Box(
        modifier = pressed
            .heightIn(min = if (small) NnComponent.ChipAction.heightSm else NnComponent.ChipAction.height)
            .clip(shape)
            .background(if (selected) c.ink1 else c.sunken)
            .clickable(interactionSource = interaction, indication = LocalIndication.current,
              enabled = enabled, onClick = onClick)
            .padding(horizontal = NnComponent.ChipAction.paddingX, vertical = nnSpace.tight),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text     = text,
            style    = nnType.bodySm,
            color    = when {
                // Disabled is checked first, so a key that is both selected and disabled gets ink4
                // text on the ink1 background.
                !enabled -> c.ink4
                selected -> c.canvas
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
    // Each tone maps to a background and text color pair. The pair is destructured so that a
    // custom bg can replace only the background.
    val (fallbackBg, fg) = when (tone) {
        NnTagTone.Neutral -> c.sunken to c.ink2
        NnTagTone.Danger  -> c.dangerSoft to c.dangerFg
        NnTagTone.Warning -> c.warningSoft to c.warningFg
        NnTagTone.Success -> c.successSoft to c.successFg
    }
    // bg uses Color.Unspecified to mean not set; any other value replaces the tone background,
    // while the text color still comes from the tone.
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
    // The row is always clickable, even with the default empty onClick, so it always shows press
    // indication. The vertical padding of group plus tight lies inside the click area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = LocalIndication.current,
                onClick = onClick,
            )
            .padding(vertical = nnSpace.group + nnSpace.tight),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
    ) {
        Text(timeText, style = nnType.caption, color = c.ink4)
        Text(
            text     = text,
            style    = nnType.body,
            color    = c.ink1,
        )
    }
}

/**
 * Lays out a list row whose minimum height is rowDouble when twoLine is true and rowSingle
 * otherwise. Children are centred vertically with group spacing, and the row becomes clickable
 * only when onClick is non-null.
 */
@Composable
fun NnRow(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    twoLine: Boolean = false,
    paddingX: Dp = NnComponent.Row.paddingX,
    content: @Composable RowScope.() -> Unit,
) {
    // heightIn takes its first argument as the minimum, so taller content can still grow the row.
    // clickable comes before the horizontal padding, so taps register across the full width,
    // padding included.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(if (twoLine) nnSize.rowDouble else nnSize.rowSingle)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = paddingX),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
        )
}

@Composable
fun NnGroupLabel(text: String, modifier: Modifier = Modifier, leadingInset: Dp = NnComponent.Row.paddingX) {
    // The same inset is applied on both sides, so a long label keeps matching margins from the row
    // edges; top and bottom padding come from the group tokens.
    Text(
        text,
        color = NnTheme.colors.ink3,
        style = nnType.label,
        modifier = modifier.padding(
            start = leadingInset,
            end = leadingInset,
            top = NnComponent.Row.groupTop,
            bottom = NnComponent.Row.groupBottom,
        ),
        )
}

/**
 * Draws a dashed outline of any shape behind the content, with 4dp dashes and 3dp gaps, at a
 * stroke width that defaults to NnLine.border.
 */
fun Modifier.nnDashedOutline(color: Color, shape: Shape, width: Dp = NnLine.border): Modifier {
    return drawBehind {
        val strokePx = width.toPx()
        // Inset by half the stroke width so the centred dashed stroke stays within bounds.
        val inset = strokePx / 2f
        // The outline is built for a size shrunk by one full stroke width and then shifted by half
        // of it. For a 100×40px box with a 2px stroke, a 98×38px outline at offset 1px gives a
        // stroke spanning 0..100 by 0..40.
        val outline = shape.createOutline(
            size = Size(size.width - strokePx, size.height - strokePx),
            layoutDirection = layoutDirection,
            density = this,
        )
        drawContext.transform.translate(inset, inset)
        // The translate is undone in finally, so the shared draw transform is restored even if
        // drawing throws, and later draws in this scope are not shifted.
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
fun NnRadio(selected: Boolean, modifier: Modifier = Modifier) {
    // The color is chosen at composition: ink1 when selected and ink3 otherwise. It is used for
    // both the ring and the dot.
    val ink = if (selected) NnTheme.colors.ink1 else NnTheme.colors.ink3
    Box(
        modifier = modifier
            .size(NnComponent.Check.size)
            .drawBehind {
                val strokePx = NnComponent.Check.stroke.toPx()
                // The radius subtracts half the stroke so the ring's outer edge touches the box: a
                // 20px box with a 2px stroke gives r = 9, with the outer edge at 10.
                val r = size.minDimension / 2f - strokePx / 2f
                drawCircle(color = ink, radius = r, style = Stroke(strokePx))
                if (selected) {
                    // The inner dot has a fixed 5dp radius that does not scale with
                    // NnComponent.Check.size.
                    drawCircle(color = ink, radius = 5.dp.toPx())
                }
            },
        )
}

/**
 * Renders one option of a radio list: NnRadio, a label and an optional subtitle. Selection
 * semantics with Role.RadioButton sit on the whole row, so the entire row is the tap target and
 * NnRadio adds no semantics of its own.
 */
@Composable
fun NnRadioRow(
    selected: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    val c = NnTheme.colors
    // Converts the body line height from sp to dp using the current density and font scale. For
    // example, a 24dp line and a 20dp check give a 2dp top padding for the radio, and a check
    // taller than the line gets 0.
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
        // weight(1f) gives the text column all the remaining width, so long labels wrap instead of
        // widening the row. The subtitle is skipped when it is null or empty.
        Column(horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
            Text(text = label, style = nnType.body, color = c.ink1)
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
    // fill animates the background disc between transparent and ink1, and mark animates the tick
    // from 0 to 1; both use the fast duration token with the standard easing.
    val fill = animateColorAsState(
        targetValue = if (selected) c.ink1 else Color.Transparent,
        animationSpec = tween(nnMotion.fast, easing = nnMotion.standard),
        label = "checkFill",
    )
    val mark = animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        animationSpec = tween(nnMotion.fast, easing = nnMotion.standard),
        label = "checkMark",
    )
    // ring is the unselected outline color and canvas is the tick color. Both are read at
    // composition as plain values, unlike the two animated states.
    val ring = c.ink3
    val canvas = c.canvas
    Box(
        modifier = modifier
            .size(NnComponent.Check.size)
            .clip(CircleShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics {
                // Role.Checkbox is always set; a description is attached only when one is passed.
                role = Role.Checkbox
                if (contentDescription != null) this.contentDescription = contentDescription
            }
            .drawBehind {
                // The animated states are read at draw time, so their frames only redraw.
                nnCheckRingDraw(ring, canvas, mark, fill)
            },
    )
}

/**
 * 「减弱动效」：宿主可显式注入；
 * 缺省 null → 组件读系统 `animator_duration_scale == 0`（系统动画时长为 0 = 用户已减弱动效）。
 */
val LocalNnReduceMotion = compositionLocalOf<Boolean?> { null }

/** 开环圆环与随进度显现的几何对勾（勾肩 → 勾心 → 勾尖），圆头收端。 */
private fun DrawScope.nnCheckRingDraw(
    track: Color,
    tick: Color,
    progress: State<Float>,
    glow: State<Color>,
) {
    // Arguments arrive from NnCheckRing as track = ring color, tick = canvas color, progress =
    // mark and glow = fill.
    val stroke = NnComponent.Check.stroke.toPx() // 线宽转 px
    // 底环 track：未完成时才画
    if (progress.value < 1f) {
        // The track ring is skipped once progress reaches exactly 1, so the fully selected state
        // shows only the filled disc and the tick; during the animation both are drawn.
        val r = size.minDimension / 2f - stroke / 2f
        drawCircle(color = track, radius = r, style = Stroke(width = stroke))
    }
    // 微辉（环内晕，不外扩）
    if (glow.value.alpha > 0f) drawCircle(color = glow.value)
    // 对勾：圆头 + round join（勾肩/勾心折角圆角）
    if (progress.value > 0f) {
        // Coordinates are scaled by width only, which matches the square box set by
        // NnComponent.Check.size.
        val s = size.width // 顶点归一坐标 × 宽度
        // For s = 100px, the tick runs from (28, 52) down to (43, 66) and up to (72, 36).
        val path = Path().apply { moveTo(0.28f * s, 0.52f * s); lineTo(0.43f * s, 0.66f * s); lineTo(0.72f * s, 0.36f * s) }
        // The tick's alpha follows progress, so it fades in as the fill color animates. It is
        // drawn last, so it sits on top of the disc.
        drawPath(
            path = path,
            color = tick.copy(alpha = progress.value),
            style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/**
 * 系统「减弱动效」检测（[LocalNnReduceMotion] 宿主可覆盖）：读 `Settings.Global.ANIMATOR_DURATION_SCALE` = 0 ⇒ true。仅在 Compose 上下文调用。
 */
@Composable
fun nnReduceMotion(): Boolean {
    // An explicit value from LocalNnReduceMotion wins, including false, so a host can force motion
    // on or off.
    LocalNnReduceMotion.current?.let { return it }
    val ctx = LocalContext.current
    // The setting is read once per Context and cached by remember. A later change to the system
    // value is not seen until the context changes or this call leaves composition.
    return remember(ctx) {
        // A missing setting falls back to 1f, which counts as motion enabled; only a scale of
        // exactly 0 returns true.
        Settings.Global.getFloat(ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
    }
}

/**
 * 呼吸：返回 1/0.35 间的不透明度。减弱动效 / 呼吸关闭 → 静态 1（不呼吸）。
 * 仅在 Compose 上下文调用（用 rememberInfiniteTransition）。
 */
@Composable
fun rememberNnPulse(breathing: Boolean): Float {
    // Returns before creating the transition, so no animation runs when breathing is off or motion
    // is reduced. Flipping either input changes which composables are called here.
    if (!breathing || nnReduceMotion()) return 1f
    val transition = rememberInfiniteTransition(label = "nnPulse")
    // Reverse repeat makes each leg last half the pulse token: with a 2000ms pulse, the alpha
    // falls from 1 to 0.35 over 1000ms and climbs back over the next 1000ms.
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.35f,
        animationSpec = infiniteRepeatable(
            animation = tween(nnMotion.pulse / 2, easing = nnMotion.standard),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "nnPulseAlpha",
    )
    // The value is read in composition, so callers recompose on every animation frame while
    // breathing.
    return alpha
}

/**
 * 落款签名：印记 + 名字 + 可选「本地」标签 + 可选日期。
 *
 * [breathing] 默认 false：空环静止、[nnReduceMotion] 不触发。
 */
@Composable
fun NnSignature(
    name: String,
    modifier: Modifier = Modifier,
    date: String? = null,
    showLocal: Boolean = false,
    breathing: Boolean = false,
) {
    val colors = NnTheme.colors
    // breathAlpha is captured by the graphicsLayer block below, so only the seed mark fades; the
    // name and date do not.
    val breathAlpha = rememberNnPulse(breathing) // breathing=false 或减弱动效 → 1f 静止
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(nnSpace.inline), verticalAlignment = Alignment.CenterVertically) {
        // ring follows showLocal and seed follows breathing. Because ring takes precedence in
        // NnSeedMark, a local signature shows the outline ring, which still fades when breathing.
        NnSeedMark(
            ring = showLocal, seed = breathing,
            modifier = Modifier.graphicsLayer { alpha = breathAlpha },
        )
        Text(name, style = nnType.label.copy(fontSize = NnComponent.Answer.nameSize, lineHeight = NnComponent.Answer.nameLineHeight), color = colors.ink2)
        // The local tag uses the Neutral tone, and its text comes from string resources.
        if (showLocal) NnTag(text = stringResource(R.string.nn_badge_local))
        if (date != null) Text(date, style = nnType.caption.tnum, color = colors.ink3)
    }
}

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
    containerColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    disabledContainerColor: Color = Color.Unspecified,
    disabledContentColor: Color = Color.Unspecified,
) {
    val colors = NnTheme.colors
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(NnComponent.Button.radius)

    // The size enum picks both the minimum height and the horizontal padding from matching tokens.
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

    // Only Secondary and Danger get a border, and only while enabled; a disabled outlined button
    // loses its border and takes the disabled fill.
    val isOutlined = variant == NnButtonVariant.Secondary || variant == NnButtonVariant.Danger
    // A disabled Plain button stays transparent and ignores disabledContainerColor; other disabled
    // variants use that color, or sunken when it is Unspecified. When enabled, containerColor
    // overrides every variant's default.
    val baseBg = when {
        !enabled && variant == NnButtonVariant.Plain -> Color.Transparent
        !enabled -> if (disabledContainerColor != Color.Unspecified) {
            disabledContainerColor
        } else {
            colors.sunken
        }
        // Worked case: an enabled Danger button with no containerColor falls to the else branch,
        // so it gets a sheet fill, a lineBorder border and dangerFg text.
        containerColor != Color.Unspecified -> containerColor
        variant == NnButtonVariant.Primary -> colors.ink1
        variant == NnButtonVariant.DangerFill -> colors.dangerFill
        variant == NnButtonVariant.Plain -> Color.Transparent
        // Secondary / Danger：抬升表层。
        else -> colors.sheet
    }
    // The text color uses the same precedence: disabled first, then an explicit contentColor, then
    // the variant default, with Secondary falling to ink1.
    val textColor = when {
        !enabled -> if (disabledContentColor != Color.Unspecified) disabledContentColor else colors.ink4
        contentColor != Color.Unspecified -> contentColor
        variant == NnButtonVariant.Primary -> colors.canvas
        variant == NnButtonVariant.DangerFill -> colors.onDanger
        variant == NnButtonVariant.Danger -> colors.dangerFg
        variant == NnButtonVariant.Plain -> colors.ink2
        else -> colors.ink1
    }

    // minimumInteractiveComponentSize is outermost, so the touch target can be larger than the
    // drawn button, and press scaling wraps everything drawn inside it.
    Box(
        modifier = modifier
            .minimumInteractiveComponentSize()
            .nnPressScale(interactionSource)
            .heightIn(min = height)
            .clip(shape)
            .background(baseBg)
            .then(
                if (isOutlined && enabled) {
                    Modifier.border(NnLine.border, colors.lineBorder, shape)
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
        // Up to two centred lines are shown, with an ellipsis beyond that. The height token is
        // only a minimum, so two lines can make the button taller.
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

/**
 * Lays out a square icon button of the given size with rounded corners and a container color that
 * defaults to transparent. Unlike NnButton, it applies no minimum interactive size, so the touch
 * target is exactly size.
 */
@Composable
fun NnIconButton(
    onClick: () -> Unit,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: Dp = nnSize.controlMd,
    containerColor: Color = Color.Transparent,
    content: @Composable BoxScope.() -> Unit,
) {
    // The same source drives clickable and nnPressScale, so the button shrinks while pressed.
    val pressSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .nnPressScale(pressSource)
            .size(size)
            .clip(RoundedCornerShape(NnComponent.Button.radius))
            .background(containerColor)
            .clickable(
                interactionSource = pressSource,
                indication = LocalIndication.current,
                enabled = enabled,
                onClick = onClick,
            )
            .semantics {
                // The Button role is always set; a null contentDescription adds no description.
                role = Role.Button
                contentDescription?.let {
                    this.contentDescription = it
                }
            },
        contentAlignment = Alignment.Center,
        content = content,
    )
}

/** 按压时轻微缩小的反馈效果。 */
@Composable
private fun Modifier.nnPressScale(source: MutableInteractionSource): Modifier {
    // The pressed state comes from the interaction source that the caller also gives to clickable.
    // A source not wired to clickable never reports a press, so the scale stays at 1.
    val pressed by source.collectIsPressedAsState()
    // Animates between 1 and NnComponent.Button.pressScale over the press duration, so a release
    // eases back instead of snapping.
    val scale by animateFloatAsState(
        targetValue = if (pressed) NnComponent.Button.pressScale else 1f,
        animationSpec = tween(nnMotion.press, easing = nnMotion.standard),
        label = "nnPressScale",
    )
    // The scale is read inside the graphicsLayer block, so each animation frame updates only the
    // layer, with no relayout.
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

// ─── 菜单 ──────────────────────────────

/** 下拉菜单：MD3 menu，纯色面。位置由调用方的锚点布局决定。 */
@Composable
fun NnMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Forwards to the Material 3 DropdownMenu with the md corner radius and the raised surface
    // color; the expanded state and dismissal stay with the caller.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        shape = RoundedCornerShape(nnRadius.md),
        containerColor = NnTheme.colors.raised,
        content = content,
    )
}

/** 菜单项：文字 body 级；danger=true 用 dangerFg。 */
@Composable
fun NnMenuItem(text: String, onClick: () -> Unit, danger: Boolean = false, ) {
    val colors = NnTheme.colors
    // Only the text color differs between normal and danger items; the item takes no modifier, so
    // DropdownMenuItem's default sizing applies.
    DropdownMenuItem(
        text = {
            Text(
                text = text,
                style = nnType.body,
                color = if (danger) colors.dangerFg else colors.ink1,
            )
        },
        onClick = onClick,
    )
}

/** 统一输入框。corner 用 [nnRadius.sm]。 */
@Composable
fun NnTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    style: TextStyle = nnType.body,
    color: Color = Color.Unspecified,
    singleLine: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    val c = NnTheme.colors
    val interactionSource = remember { MutableInteractionSource() }
    // focused is kept as a State object and handed to NnTextFieldContent, so focus changes are
    // read where that function reads them.
    val focused = interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(nnRadius.sm)
    // The text color is forced to ink1 whatever color style carries; the color parameter goes only
    // to the decoration box, along with the placeholder.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = style.copy(color = c.ink1),
        singleLine = singleLine,
        maxLines = maxLines,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(c.ink1),
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            // Framed box; the border strengthens on focus and the placeholder shows while empty.
            NnTextFieldContent(value, color, placeholder, c, shape, focused, style, innerTextField)
        }
    )
}

/** 通用卡片语义：[NnElevation.e2] + [NnComponent.Composer] shape + sheet + 描边。 */
@Composable
fun Modifier.nnComposerCard(emphasized: Boolean): Modifier {
    // Like nnElevation1, the shadow is skipped in dark theme, but this one uses the e2 token. The
    // background and border take the shape directly, so the content itself is not clipped.
    val c = NnTheme.colors
    val shape = RoundedCornerShape(NnComponent.Composer.radius)
    // emphasized switches the border from lineBorder to lineStrong; NnInputRow passes its focus
    // state here.
    return this
        .then(if (NnTheme.isDark) Modifier else Modifier.shadow(NnElevation.e2.elevation, shape, ambientColor = c.ink1.copy(alpha = NnElevation.e2.ambientAlpha), spotColor = c.ink1.copy(alpha = NnElevation.e2.spotAlpha)))
        .background(c.sheet, shape)
        .border(NnLine.border, if (emphasized) c.lineStrong else c.lineBorder, shape)
}

/** 圆形提交按钮。 */
@Composable
fun NnSubmitButton(
    enabled: Boolean,
    sending: Boolean,
    onClick: () -> Unit,
    contentDescription: String,
) {
    val c = NnTheme.colors
    // Stays highlighted while [sending], but is not clickable then.
    val active = enabled || sending
    // Cases: enabled and idle shows an ink1 disc with a canvas arrow and accepts taps; sending
    // shows the same disc with a pulsing dot and ignores taps; neither shows a sunken disc with an
    // ink3 arrow.
    Box(
        modifier = Modifier
            .size(NnComponent.Composer.sendSize)
            .clip(CircleShape)
            .background(if (active) c.ink1 else c.sunken)
            .clickable(enabled = enabled && !sending, onClick = onClick)
            .semantics {
                role = Role.Button
                this.contentDescription = contentDescription
            },
        contentAlignment = Alignment.Center,
    ) {
        // While sending, the arrow is replaced by PulsingDot in the canvas color at the answer dot
        // size.
        if (sending) {
            PulsingDot(
                color = c.canvas,
                size = NnComponent.Answer.dot
            )
        } else {
            // The icon has no description of its own, since the surrounding Box already carries
            // contentDescription with Role.Button.
            Icon(
                painter = painterResource(R.drawable.ic_arrow_up),
                contentDescription = null,
                modifier = Modifier.size(nnSize.iconMd),
                tint = if (active) c.canvas else c.ink3,
            )
        }
    }
}

/**
 * 输入行：卡片底 + 文本输入 + 尾随插槽 + 提交键。
 * 聚焦时卡片切换为聚焦样式；空值时显示 placeholder。
 */
@Composable
fun NnInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    canSubmit: Boolean,
    sending: Boolean,
    onSend: () -> Unit,
    submitDescription: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 3,
    placeholderColor: Color = Color.Unspecified,
    trailing: @Composable RowScope.() -> Unit = {}
) {
    val c = NnTheme.colors
    val interactionSource = remember { MutableInteractionSource() }
    // Read with by, so a focus change recomposes this row and switches the card border through
    // nnComposerCard.
    val focused by interactionSource.collectIsFocusedAsState()
    Row(
        modifier
            .fillMaxWidth()
            .nnComposerCard(focused)
            .padding(
                start = NnComponent.Composer.paddingX,
                top = nnSpace.tight,
                end = nnSpace.related,
                bottom = nnSpace.tight
            ),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.tight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The field takes all the width left after the trailing slot and the submit key.
        // singleLine is not set, so it shows up to maxLines lines, three by default.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f).padding(vertical = nnSpace.related),
            textStyle = nnType.body.copy(
                color = c.ink1,
                fontSize = NnComponent.Composer.inputSize,
                lineHeight = NnComponent.Composer.inputLineHeight
            ),
            maxLines = maxLines,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(c.ink1),
            decorationBox = { inner ->
                // 未指定 placeholderColor 时用 ink3
                NnInputRowContent(value, placeholderColor, placeholder, c, inner)
            }
        )
        // Trailing content sits between the field and the submit key, with the same tight spacing
        // as every child of this row.
        trailing()
        // The submit key receives canSubmit as enabled and sending unchanged, so taps are ignored
        // while sending even if canSubmit is true.
        NnSubmitButton(canSubmit, sending, onSend, submitDescription)
    }
}
