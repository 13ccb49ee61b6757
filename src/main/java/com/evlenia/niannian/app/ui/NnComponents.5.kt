package com.evlenia.niannian.app.ui

import android.provider.Settings
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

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
    val stroke = NnComponent.Check.stroke.toPx() // 线宽转 px
    // 底环 track：未完成时才画
    if (progress.value < 1f) {
        // Inset by half the stroke so the ring's outer edge stays inside the canvas. For a 48 px
        // canvas with a 4 px stroke, r = 22 and the edge lands at 24.
        val r = size.minDimension / 2f - stroke / 2f
        drawCircle(color = track, radius = r, style = Stroke(width = stroke))
    }
    // 微辉（环内晕，不外扩）
    if (glow.value.alpha > 0f) drawCircle(color = glow.value)
    // 对勾：圆头 + round join（勾肩/勾心折角圆角）
    if (progress.value > 0f) {
        val s = size.width // 顶点归一坐标 × 宽度
        // Points are fractions of the width only, so height does not affect them. With s = 48 the
        // shoulder is at (13.44, 24.96) and the tip at (34.56, 17.28).
        val path = Path().apply { moveTo(0.28f * s, 0.52f * s); lineTo(0.43f * s, 0.66f * s); lineTo(0.72f * s, 0.36f * s) }
        // Progress sets the tick's alpha, so the whole tick fades in rather than drawing stroke by
        // stroke.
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
    // A value supplied by the host wins, including false, which ignores the system setting.
    LocalNnReduceMotion.current?.let { return it }
    val ctx = LocalContext.current
    return remember(ctx) {
        // A missing setting defaults to 1f, which counts as not reduced. The value is cached per
        // context, so a settings change is not reread while the context stays the same.
        Settings.Global.getFloat(ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
    }
}

/**
 * 呼吸：返回 1/0.35 间的不透明度。减弱动效 / 呼吸关闭 → 静态 1（不呼吸）。
 * 仅在 Compose 上下文调用（用 rememberInfiniteTransition）。
 */
@Composable
fun rememberNnPulse(breathing: Boolean): Float {
    if (!breathing || nnReduceMotion()) return 1f
    val transition = rememberInfiniteTransition(label = "nnPulse")
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.35f,
        animationSpec = infiniteRepeatable(
            animation = tween(nnMotion.pulse / 2, easing = nnMotion.standard),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "nnPulseAlpha",
    )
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
    val breathAlpha = rememberNnPulse(breathing) // breathing=false 或减弱动效 → 1f 静止
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(nnSpace.inline), verticalAlignment = Alignment.CenterVertically) {
        NnSeedMark(
            local = showLocal, breathing = breathing,
            modifier = Modifier.graphicsLayer { alpha = breathAlpha },
        )
        Text(name, style = nnType.label.copy(fontSize = NnComponent.Answer.nameSize, lineHeight = NnComponent.Answer.nameLineHeight), color = colors.ink2)
        if (showLocal) NnTag(text = stringResource(R.string.nn_badge_local))
        if (date != null) Text(date, style = nnType.caption.tnum, color = colors.ink3)
    }
}
