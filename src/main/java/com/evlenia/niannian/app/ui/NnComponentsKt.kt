package com.evlenia.niannian.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnElevation
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme

/**
 * 本文件：跨页面复用的组件。
 */

/** 是否减少动效；未提供时为 null。 */
private val LocalNnReduceMotion: ProvidableCompositionLocal<Boolean?> = compositionLocalOf<Boolean?> { null }

/** 启用等宽数字（`tnum` 字体特性）。 */
val TextStyle.tnum: TextStyle
    get() = copy(fontFeatureSettings = "tnum")

/** 1px 分隔线，可设置起始缩进。 */
@Composable
fun NnDivider(
    modifier: Modifier = Modifier,
    indent: Dp = 0.dp,
) {
    // 1.toDp() converts one physical pixel to dp, so the line stays one pixel thick at any
    // density. At density 3 it is about 0.333dp.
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
                    // When ring is true, seed has no effect and the ring always uses ink2.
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
    // The order matters. The shadow comes before clip so it is not cut off. Clip comes before
    // background so the corners are rounded. Clickable comes after clip so the ripple stays inside
    // the shape. Padding comes last so the whole card, padding included, takes the click.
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
    // In dark theme the modifier is returned unchanged, so nothing is drawn.
    if (NnTheme.isDark) return this
    val colors = NnTheme.colors
    val e1 = NnElevation.e1
    // With clip = false the shadow does not clip the content. Callers clip separately afterwards.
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
    // The border is added after the background, so it draws on top of the sheet.
    return nnElevation1(shape)
        .clip(shape)
        .background(colors.sheet)
        .then(
            if (bordered) Modifier.border(NnLine.border, colors.lineStrong, shape) else Modifier
        )
}
