package com.evlenia.niannian.app.ui.avatar

import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import com.talsania.core.AvatarAccent
import com.talsania.core.AvatarPose
import com.talsania.core.AvatarStyle
import com.evlenia.niannian.app.ui.nnReduceMotion
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/** 外部 cue 的有效期：超过这个时长才到达的 cue 直接丢弃。 */
private const val CUE_FRESH_MS = 1000L
/** 忙碌但需节流时，每帧前先等待的时长。 */
private const val THROTTLE_MS = 50L
private const val TRAIL_THINK = 0.72f

/** 自播随机眨眼：THINKING 期间首眨延迟 0.9–1.6s，之后每 2.8–5.5s 一次，20% 概率双眨、间隔 ~90ms。 */
private const val THINK_BLINK_FIRST_MIN_MS = 900L
private const val THINK_BLINK_FIRST_MAX_MS = 1600L
private const val THINK_BLINK_GAP_MIN_MS = 2800L
private const val THINK_BLINK_GAP_MAX_MS = 5500L
private const val THINK_BLINK_TWICE_CHANCE = 0.2f
private const val THINK_BLINK_TWICE_GAP_MS = 90L

/** AvatarCue → RigCue。 */
private fun AvatarCue.toRigCue(): RigCue = when (this) {
    AvatarCue.NOTED -> RigCue.NOTED
    AvatarCue.NOD -> RigCue.NOD
    AvatarCue.WOKE -> RigCue.WOKE
    AvatarCue.MISSED -> RigCue.MISSED
}

/** 每张精灵表对应一个角色；who == "butler" 的表为管家角色。 */
private val CHARACTERS: Map<SpriteSheet, Character> = listOf(
    SPRITE_MOCHI_GENERAL, SPRITE_MOCHI_BUTLER,
    SPRITE_SPROUT_GENERAL, SPRITE_SPROUT_BUTLER,
    SPRITE_GLIDER_GENERAL, SPRITE_GLIDER_BUTLER,
    SPRITE_KITTEN_GENERAL, SPRITE_KITTEN_BUTLER,
).associateWith { Character(it, it.who == "butler") }

/** 按风格与是否管家选取精灵表。 */
private fun spriteSheetOf(style: AvatarStyle, butler: Boolean): SpriteSheet = when (style) {
    AvatarStyle.MOCHI -> if (butler) SPRITE_MOCHI_BUTLER else SPRITE_MOCHI_GENERAL
    AvatarStyle.SPROUT -> if (butler) SPRITE_SPROUT_BUTLER else SPRITE_SPROUT_GENERAL
    AvatarStyle.GLIDER -> if (butler) SPRITE_GLIDER_BUTLER else SPRITE_GLIDER_GENERAL
    AvatarStyle.KITTEN -> if (butler) SPRITE_KITTEN_BUTLER else SPRITE_KITTEN_GENERAL
}

/**
 * getValue throws on a missing key. Every sheet spriteSheetOf returns is listed in CHARACTERS.
 */
private fun characterOf(style: AvatarStyle, butler: Boolean): Character =
    CHARACTERS.getValue(spriteSheetOf(style, butler))

/**
 * 角色渲染入口。still 非空时画一张定格静帧；否则由帧时钟驱动 rig 逐帧推进并重绘。
 * 帧位图在后台线程解码，未就绪时 images 为 null。
 */
@Composable
fun NnAvatar(
    style: AvatarStyle,
    butler: Boolean,
    pose: AvatarPose,
    accent: AvatarAccent,
    stage: Boolean,
    modifier: Modifier = Modifier,
    cue: AvatarCueEvent? = null,
    still: AvatarStill? = null,
) {
    val colors = NnTheme.colors
    val palette = remember(colors) { AvatarPalette(colors.avatarFeature, colors.seed, colors.ink2) }
    val character = characterOf(style, butler)
    val ctx = LocalContext.current
    val sheet = character.sheet
    val natural = remember(style) {
        listOf(spriteSheetOf(style, false), spriteSheetOf(style, true))
    }
    // Keyed on style only. natural holds both the general and butler sheets, so toggling butler
    // reuses the same bitmaps. A cache miss yields null and is filled by the effect below.
    val basePx = remember(style) { mutableStateOf(SpriteBitmaps.cachedBar(natural, still == null)) }
    val trailPx = remember(sheet, stage) { mutableStateOf(if (stage) SpriteBitmaps.stageCached(sheet) else null) }
    LaunchedEffect(style, sheet, stage) {
        // Decode only on a cache miss, off the main thread.
        if (basePx.value == null)
            basePx.value = withContext(Dispatchers.Default) { SpriteBitmaps.loadBar(ctx.resources, natural, still == null) }
        // Trail bitmaps exist only on stage; off stage they stay null.
        if (stage && trailPx.value == null)
            trailPx.value = withContext(Dispatchers.Default) { SpriteBitmaps.loadStage(ctx.resources, sheet) }
    }
    // imgs stays null until the base bitmaps are ready. The trail can still be null when imgs is
    // not.
    val imgs = basePx.value?.let { SpriteImages(it, sheet, trailPx.value) }
    if (still != null) {
        // still is a key, so a different still builds a new frozen rig.
        val rig = remember(character, pose, accent, stage, still) {
            AvatarRig(character, pose, accent, stage).also { it.freeze(still) }
        }
        Canvas(modifier) { rig.draw(this, palette, imgs) }
        return   // 静帧：不启动帧循环，不读 tick
    }
    val reduceMotion = nnReduceMotion()
    // No keys, so the rig and its animation state survive changes. Character and pose updates go
    // through setCharacter and applyPose instead.
    val rig = remember { AvatarRig(character, pose, accent, stage) }
    val tick = rig.tick
    LaunchedEffect(character) { rig.setCharacter(character) }

    LaunchedEffect(pose, accent, stage) { rig.applyPose(pose, accent, stage, reduceMotion) }

    // 外部 cue：按 seq 去重，过期的不播放。
    LaunchedEffect(cue?.seq) {
        // Drop cues whose seq was already played, and cues older than CUE_FRESH_MS. atMillis must
        // come from the uptime clock: a cue stamped 1200 ms ago is discarded.
        if (cue != null && cue.seq != rig.lastCueSeq && SystemClock.uptimeMillis() - cue.atMillis < CUE_FRESH_MS) {
            rig.lastCueSeq = cue.seq
            rig.cue(cue.cue.toRigCue(), reduceMotion)
        }
    }

    // 随机眨眼定时器：仅 THINKING 期间；reduceMotion 下不启动。
    LaunchedEffect(pose, reduceMotion) {
        if (pose != AvatarPose.THINKING || reduceMotion) return@LaunchedEffect
        // The upper bound of nextLong is exclusive, so +1 makes 1600 ms reachable.
        delay(Random.nextLong(THINK_BLINK_FIRST_MIN_MS, THINK_BLINK_FIRST_MAX_MS + 1))
        while (true) {
            rig.cue(RigCue.BLINK, reduceMotion)
            // 双眨：等一次眨眼时长再加一小段间隔后再眨一次
            if (Random.nextFloat() < THINK_BLINK_TWICE_CHANCE) {
                // Wait one full blink plus the gap so the second blink does not overlap the first.
                delay(nnMotion.avatarBlink + THINK_BLINK_TWICE_GAP_MS)
                rig.cue(RigCue.BLINK, reduceMotion)
            }
            delay(Random.nextLong(THINK_BLINK_GAP_MIN_MS, THINK_BLINK_GAP_MAX_MS + 1))
        }
    }

    // 帧时钟：rig 忙时逐帧推进（需节流时每帧前先等待），空闲时挂起直到 wake 变化。
    LaunchedEffect(rig, reduceMotion) {
        var last = 0L
        while (true) {
            if (rig.busy(reduceMotion)) {
                if (rig.throttled()) delay(THROTTLE_MS)
                // The first frame after idle assumes 1/60 s. Later frames use the real gap, capped
                // at 0.05 s so a stall cannot jump the animation: a 200 ms gap steps as 50 ms.
                withFrameNanos { frameNanos ->
                    val dt = if (last == 0L) 1f / 60f else ((frameNanos - last) / 1e9f).coerceIn(0f, 0.05f)
                    last = frameNanos
                    rig.step(frameNanos, dt, reduceMotion)
                    tick.intValue++
                }
            } else {
                // Reset so the first frame after waking does not measure the whole idle gap.
                last = 0L
                // Capture wake before suspending. Any change from this value, even one made before
                // collection starts, resumes the loop.
                val seen = rig.wake.intValue
                snapshotFlow { rig.wake.intValue }.first { it != seen }
            }
        }
    }

    val graphicsLayer = modifier.graphicsLayer {
        tick.intValue              // 读取 tick，使图层随帧时钟刷新
        alpha = rig.fade
    }
    // Reading tick in the draw block redraws the canvas on every step.
    Canvas(graphicsLayer) { tick.intValue; rig.draw(this, palette, imgs) }
}

/** 各姿态的精灵目标参数；stage 下带拖影的角色在 THINKING/SPEAKING 时加拖影偏移。 */
internal fun spriteTarget(pose: AvatarPose, stage: Boolean, c: Character): Params = when (pose) {
    AvatarPose.LISTENING -> Params(lean = 1f)
    AvatarPose.THINKING -> if (stage && c.trail) Params(trailX = 8f, trailY = 5f) else Params()
    AvatarPose.SPEAKING -> if (stage && c.trail) Params(trailX = 8f, trailY = 5f, bob = 0.25f) else Params(bob = 0.25f)
    else -> Params()
}

/** 姿态对应的基础帧；非 stage 且表里有条形帧时 THINKING 用条形帧。 */
internal fun spriteBase(pose: AvatarPose, stage: Boolean, sheet: SpriteSheet): SpriteFrame = when (pose) {
    AvatarPose.LISTENING -> SpriteFrame.LISTENING
    AvatarPose.THINKING -> if (!stage && sheet.hasBarFrames) SpriteFrame.THINKING_BAR else SpriteFrame.THINKING
    AvatarPose.SPEAKING -> SpriteFrame.SPEAKING
    AvatarPose.STANDBY -> SpriteFrame.STANDBY
    AvatarPose.WAITING -> SpriteFrame.WAITING
    AvatarPose.PAUSED -> SpriteFrame.PAUSED
}

internal fun AvatarPose.isTurn(): Boolean = this == AvatarPose.THINKING || this == AvatarPose.SPEAKING

/**
 * For example, lerpF(2, 10, 0.25) = 4. t is not clamped.
 */
internal fun lerpF(a: Float, b: Float, t: Float) = a + (b - a) * t

internal fun clamp01(v: Float) = v.coerceIn(0f, 1f)

/** smoothstep：v 在 [a, b] 上的平滑插值，结果落在 0–1。 */
internal fun smooth(a: Float, b: Float, v: Float): Float {
    val t = clamp01((v - a) / (b - a))
    // For example, t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
    return t * t * (3f - 2f * t)
}

/** 三次贝塞尔插值。 */
private fun cubic(p0: Offset, p1: Offset, p2: Offset, p3: Offset, t: Float): Offset {
    val u = 1f - t
    val b0 = u * u * u; val b1 = 3f * u * u * t; val b2 = 3f * u * t * t; val b3 = t * t * t
    return Offset(b0 * p0.x + b1 * p1.x + b2 * p2.x + b3 * p3.x,b0 * p0.y + b1 * p1.y + b2 * p2.y + b3 * p3.y)
}
