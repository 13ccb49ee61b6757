/*
 * Draws an animated character avatar on a Compose Canvas from decoded sprite-sheet bitmaps.
 * NnAvatar picks the sheet for the style and butler flag, decodes bar and stage bitmaps off the
 * main thread, and owns one AvatarRig. Pose changes, external cues and a random blink timer reach
 * the rig through applyPose, cue and setCharacter, and each bumps rig.wake so a suspended frame
 * loop resumes. While the rig is busy, the loop calls step and then increments tick, and reading
 * tick makes the layer and the Canvas redraw. A non-null still builds a frozen rig that is drawn
 * once with no frame loop.
 */
package com.evlenia.niannian.app.ui.avatar

import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.talsania.core.AvatarAccent
import com.talsania.core.AvatarPose
import com.talsania.core.AvatarStyle
import com.evlenia.niannian.app.ui.nnReduceMotion
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/** 外部 cue 的有效期：超过这个时长才到达的 cue 直接丢弃。 */
private const val CUE_FRESH_MS = 1000L
/** 忙碌但需节流时，每帧前先等待的时长。 */
private const val THROTTLE_MS = 50L
/**
 * Alpha multiplier for the trail bubbles while the THINK loop runs; in any other loop they draw at
 * full alpha.
 */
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
 * Every sheet spriteSheetOf returns is a key of CHARACTERS, so getValue finds it, and each sheet
 * always maps to the same Character instance, which the identity check in setCharacter relies on.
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
    // Keyed on the theme colors, so a theme change rebuilds the palette.
    val palette = remember(colors) { AvatarPalette(colors.avatarFeature, colors.seed, colors.ink2) }
    val character = characterOf(style, butler)
    val ctx = LocalContext.current
    val sheet = character.sheet
    // Holds both the general and the butler sheet of the style, and is keyed on style only, so
    // flipping butler reuses the same bar frame set.
    val natural = remember(style) {
        listOf(spriteSheetOf(style, false), spriteSheetOf(style, true))
    }
    // Seeded from the cache so cached frames draw on the first composition; the effect below loads
    // them only when this is null.
    val barFrames = remember(style) { mutableStateOf(SpriteBitmaps.cachedBar(natural, still == null)) }
    val stageFrames = remember(sheet, stage) { mutableStateOf(if (stage) SpriteBitmaps.stageCached(sheet) else null) }
    // Restarts when style, sheet or stage changes, decodes on Dispatchers.Default only what the
    // cache did not supply, and writes into state so the composable recomposes with the new
    // frames.
    LaunchedEffect(style, sheet, stage) {
        if (barFrames.value == null)
            barFrames.value = withContext(Dispatchers.Default) { SpriteBitmaps.loadBar(ctx.resources, natural, still == null) }
        // Stage frames exist only on stage; off stage they stay null.
        if (stage && stageFrames.value == null)
            stageFrames.value = withContext(Dispatchers.Default) { SpriteBitmaps.loadStage(ctx.resources, sheet) }
    }
    // imgs stays null until the bar frames are ready. The stage frames can still be null when imgs
    // is not.
    val imgs = barFrames.value?.let { SpriteImages(it, sheet, stageFrames.value) }
    if (still != null) {
        // Rebuilt whenever any input changes, and frozen before its first draw.
        val rig = remember(character, pose, accent, stage, still) {
            AvatarRig(character, pose, accent, stage).also { it.freeze(still) }
        }
        Canvas(modifier) { rig.draw(this, palette, imgs) }
        return   // 静帧：不启动帧循环，不读 tick
    }
    val reduceMotion = nnReduceMotion()
    // Created once with the first inputs; later character, pose and stage changes go through the
    // effects below so the rig can animate them.
    val rig = remember { AvatarRig(character, pose, accent, stage) }
    val tick = rig.tick
    // On the first run this is a no-op, because setCharacter returns when the character is the
    // instance the rig already holds.
    LaunchedEffect(character) { rig.setCharacter(character) }

    LaunchedEffect(pose, accent, stage) { rig.applyPose(pose, accent, stage, reduceMotion) }

    // 外部 cue：按 seq 去重，过期的不播放。
    LaunchedEffect(cue?.seq) {
        // Plays only when seq differs from the last one played and the cue is under 1000 ms old on
        // the SystemClock.uptimeMillis clock: stamped at 10,000 and seen at 10,800 it plays; seen
        // at 11,200 it is dropped.
        if (cue != null && cue.seq != rig.lastCueSeq && SystemClock.uptimeMillis() - cue.atMillis < CUE_FRESH_MS) {
            // Recorded before the rig is asked to play, so the seq counts as played even if the
            // rig then drops the cue under reduced motion.
            rig.lastCueSeq = cue.seq
            rig.cue(cue.cue.toRigCue(), reduceMotion)
        }
    }

    // 随机眨眼定时器：仅 THINKING 期间；reduceMotion 下不启动。
    LaunchedEffect(pose, reduceMotion) {
        if (pose != AvatarPose.THINKING || reduceMotion) return@LaunchedEffect
        // nextLong excludes its upper bound, so the +1 lets the delay reach 1600 ms.
        delay(Random.nextLong(THINK_BLINK_FIRST_MIN_MS, THINK_BLINK_FIRST_MAX_MS + 1))
        while (true) {
            // The loop ends only when pose or reduceMotion changes and cancels the effect;
            // reduceMotion is always false here because of the return above.
            rig.cue(RigCue.BLINK, reduceMotion)
            // 双眨：等一次眨眼时长再加一小段间隔后再眨一次
            if (Random.nextFloat() < THINK_BLINK_TWICE_CHANCE) {
                // cue() replaces the playing cue and resets its progress, so without waiting for
                // avatarBlink the second blink would restart the first one instead of following
                // it.
                delay(nnMotion.avatarBlink + THINK_BLINK_TWICE_GAP_MS)
                rig.cue(RigCue.BLINK, reduceMotion)
            }
            delay(Random.nextLong(THINK_BLINK_GAP_MIN_MS, THINK_BLINK_GAP_MAX_MS + 1))
        }
    }

    // 帧时钟：rig 忙时逐帧推进（需节流时每帧前先等待），空闲时挂起直到 wake 变化。
    LaunchedEffect(rig, reduceMotion) {
        // Zero means no previous frame since the rig was last idle.
        var last = 0L
        while (true) {
            if (rig.busy(reduceMotion)) {
                if (rig.throttled()) delay(THROTTLE_MS)
                // The first frame after idle uses 1/60 s; later frames use the elapsed seconds
                // clamped to 0–0.05, so a 200 ms stall advances the rig only 50 ms, and under the
                // 50 ms throttle dt usually hits that cap.
                withFrameNanos { frameNanos ->
                    val dt = if (last == 0L) 1f / 60f else ((frameNanos - last) / 1e9f).coerceIn(0f, 0.05f)
                    last = frameNanos
                    rig.step(frameNanos, dt, reduceMotion)
                    // Incremented after step so anything reading tick sees the stepped state.
                    tick.intValue++
                }
            } else {
                // Reset so that the time spent idle is not counted as one large dt when the loop
                // resumes.
                last = 0L
                // Suspends until wake differs from this value, which happens when applyPose or cue
                // runs.
                val seen = rig.wake.intValue
                snapshotFlow { rig.wake.intValue }.first { it != seen }
            }
        }
    }

    // The rig's fields are plain vars, not snapshot state, so reading tick is what re-runs this
    // block each frame and picks up the new fade.
    val graphicsLayer = modifier.graphicsLayer {
        tick.intValue              // 读取 tick，使图层随帧时钟刷新
        alpha = rig.fade
    }
    // Reads tick for the same reason, so the draw lambda is invalidated every frame.
    Canvas(graphicsLayer) { tick.intValue; rig.draw(this, palette, imgs) }
}

/** 各姿态的精灵目标参数；stage 下带拖影的角色在 THINKING/SPEAKING 时加拖影偏移。 */
internal fun spriteTarget(pose: AvatarPose, stage: Boolean, c: Character): Params = when (pose) {
    // lean 1 becomes a 4° tilt in draw, and bob 0.25 becomes a peak lift of 0.25 × 8 = 2 units.
    AvatarPose.LISTENING -> Params(lean = 1f)
    AvatarPose.THINKING -> if (stage && c.trail) Params(trailX = 8f, trailY = 5f) else Params()
    AvatarPose.SPEAKING -> if (stage && c.trail) Params(trailX = 8f, trailY = 5f, bob = 0.25f) else Params(bob = 0.25f)
    else -> Params()
}

/** 姿态对应的基础帧；非 stage 且表里有条形帧时 THINKING 用条形帧。 */
internal fun spriteBase(pose: AvatarPose, stage: Boolean, sheet: SpriteSheet): SpriteFrame = when (pose) {
    AvatarPose.LISTENING -> SpriteFrame.LISTENING
    // The bar variant is used only off stage, and only when the sheet provides bar frames.
    AvatarPose.THINKING -> if (!stage && sheet.hasBarFrames) SpriteFrame.THINKING_BAR else SpriteFrame.THINKING
    AvatarPose.SPEAKING -> SpriteFrame.SPEAKING
    AvatarPose.STANDBY -> SpriteFrame.STANDBY
    AvatarPose.WAITING -> SpriteFrame.WAITING
    AvatarPose.PAUSED -> SpriteFrame.PAUSED
}

internal fun AvatarPose.isTurn(): Boolean = this == AvatarPose.THINKING || this == AvatarPose.SPEAKING

internal fun lerpF(a: Float, b: Float, t: Float) = a + (b - a) * t

internal fun clamp01(v: Float) = v.coerceIn(0f, 1f)

/** smoothstep：v 在 [a, b] 上的平滑插值，结果落在 0–1。 */
internal fun smooth(a: Float, b: Float, v: Float): Float {
    // For example smooth(0.85, 1, 0.9) gives t = 1/3 and a result of about 0.26; inputs outside
    // [a, b] clamp to 0 or 1.
    val t = clamp01((v - a) / (b - a))
    return t * t * (3f - 2f * t)
}

/** 三次贝塞尔插值。 */
private fun cubic(p0: Offset, p1: Offset, p2: Offset, p3: Offset, t: Float): Offset {
    // The four Bernstein weights sum to 1, so t = 0 returns p0 and t = 1 returns p3.
    val u = 1f - t
    val b0 = u * u * u; val b1 = 3f * u * u * t; val b2 = 3f * u * t * t; val b3 = t * t * t
    return Offset(b0 * p0.x + b1 * p1.x + b2 * p2.x + b3 * p3.x,b0 * p0.y + b1 * p1.y + b2 * p2.y + b3 * p3.y)
}

/** 倾听时的前倾角（度），乘 [Params.lean]。 */
private const val LEAN_DEG = 4f
/** 说话起伏的幅度（百分比单位），乘 [Params.bob]。 */
private const val BOB_DEPTH = 8f
/** 思考时左右轻摆的角度（度）。 */
private const val THINK_SWAY_DEG = 2f

/** 姿态 → 循环轴。 */
private fun loopOf(pose: AvatarPose): Loop = when {
    // Only turn poses loop; every other pose has no loop.
    !pose.isTurn() -> Loop.NONE
    pose == AvatarPose.SPEAKING -> Loop.SPEAK
    else -> Loop.THINK
}

/** 0 → 1 → 0 的平滑往复，周期 [periodMs]。 */
private fun wave(clock: Float, periodMs: Int): Float = 0.5f - 0.5f * cos(2f * PI.toFloat() * clock * 1000f / periodMs)

/**
 * 头像的帧动画引擎：姿态目标 [Params] 逐帧逼近，叠加循环（说话起伏、思考轻摆）与一次性 cue，
 * 再把精灵帧画到百分比坐标（100×100，见 [Fit]）里。由 [NnAvatar] 的帧时钟驱动。
 */
internal class AvatarRig(
    private var character: Character,
    private var pose: AvatarPose,
    private var accent: AvatarAccent,
    private var stage: Boolean,
) {
    /** 每推进一帧加一；绘制时读取它，使画面随帧刷新。 */
    val tick = mutableIntStateOf(0)
    /** rig 由闲转忙时加一，唤醒挂起的帧循环。 */
    val wake = mutableIntStateOf(0)
    /** 已播放的外部 cue 的 seq。 */
    var lastCueSeq = Long.MIN_VALUE
    /** 整体不透明度：切换角色时先淡出再淡入。 */
    var fade = 1f
        // Computed in step from the switch cues and read by the graphics layer in NnAvatar.
        private set

    // Current animated parameters, mutated in place each step to approach target.
    private val cur = Params()
    private val target = Params()
    private var base = spriteBase(pose, stage, character.sheet)
    /** 正在淡出的上一基础帧；[frameT] 到 1 时清空。 */
    private var prevBase: SpriteFrame? = null
    // Crossfade progress from prevBase to base; 1 means done.
    private var frameT = 1f
    private var loop = loopOf(pose)
    /** 循环用的时钟（秒）。 */
    private var clock = 0f
    private var playing: PlayingCue? = null
    /** 当前 cue 播到哪了，0–1。 */
    private var cueP = 0f
    // Set only by freeze; it stops busy, the loops and the trail drift.
    private var frozen = false
    /** 切出 cue 播放中、待换上的角色。 */
    private var switchTo: Character? = null

    init {
        // cur starts equal to target, so the first frame is already settled; prevBase stays null
        // because the new base equals the initial one.
        retarget()
        cur.set(target)
    }

    /** 按当前姿态、accent、stage 重算目标与基础帧。 */
    private fun retarget() {
        target.set(spriteTarget(pose, stage, character))
        // accent 只在展示场生效：SEED 点亮 mark（有 tint 的表再加晕），INK_RING 画墨色圈。
        target.marker = if (stage && accent != AvatarAccent.NONE && character.marker != null) 1f else 0f
        target.lit = if (stage && accent == AvatarAccent.SEED && character.tint != null) 1f else 0f
        val next = spriteBase(pose, stage, character.sheet)
        // A changed base starts a crossfade from the old frame; step then raises frameT back to 1.
        if (next != base) {
            prevBase = base
            base = next
            frameT = 0f
        }
        loop = loopOf(pose)
    }

    fun applyPose(pose: AvatarPose, accent: AvatarAccent, stage: Boolean, reduceMotion: Boolean) {
        this.pose = pose
        this.accent = accent
        this.stage = stage
        retarget()
        // Reduced motion snaps to the target and cancels any crossfade instead of animating.
        if (reduceMotion) {
            cur.set(target)
            prevBase = null
            frameT = 1f
        }
        // Bumped even when nothing changed, so the frame loop re-checks busy.
        wake.intValue++
    }

    /** 换角色：切出 cue 播完后换表，再播切入。 */
    fun setCharacter(c: Character) {
        // Compared by identity against the pending switch target if there is one, so repeated
        // calls with the same character during a switch are ignored.
        if (c === (switchTo ?: character)) return
        switchTo = c
        // A new switch cue may replace a running one; the replaced cue's done callback is then
        // never called, and only the latest character is applied.
        cue(RigCue.SWITCH_OUT, reduceMotion = false) {
            switchTo = null
            character = c
            // base is set directly with prevBase cleared, so there is no crossfade between
            // different sheets, and retarget then finds no base change.
            base = spriteBase(pose, stage, c.sheet)
            prevBase = null
            frameT = 1f
            retarget()
            // Runs inside step after playing is cleared, so the fade computed in that same step is
            // already 0 for SWITCH_IN: fade goes 1→0 over SWITCH_OUT, then 0→1 over SWITCH_IN.
            cue(RigCue.SWITCH_IN, reduceMotion = false)
        }
    }

    /**
     * 播一次 cue。减弱动效时纯动作 cue 不播；切换中的 cue 不被普通 cue 打断。
     */
    fun cue(type: RigCue, reduceMotion: Boolean, done: (() -> Unit)? = null) {
        // Under reduced motion, motion-only cues are dropped; a running switch cue can be replaced
        // only by another switch cue.
        if (reduceMotion && type.motionOnly) return
        if (playing?.type?.switching == true && !type.switching) return
        // The clip's start time is taken on the next stepped frame, so time the loop spent
        // suspended does not count toward its progress.
        playing = PlayingCue(type, done).also { it.waitsForFrame = true }
        cueP = 0f
        wake.intValue++
    }

    /** 冻结成一张静帧：不循环；带 cue 时停在 [AvatarStill.cueProgress]。 */
    fun freeze(still: AvatarStill) {
        frozen = true
        // The cue pose is fixed at cueProgress, and no done callback is attached.
        playing = still.cue?.let { PlayingCue(it.toRigCue()) }
        cueP = clamp01(still.cueProgress)
    }

    /** 是否还有东西在动：cue、帧淡变、淡入淡出；不减弱动效时还有循环与未落定的姿态。 */
    fun busy(reduceMotion: Boolean): Boolean {
        // Checked in this order: a frozen rig is never busy, even with a cue set.
        if (frozen) return false
        if (playing != null || frameT < 1f || fade < 1f) return true
        if (reduceMotion) return false
        return loop != Loop.NONE || !cur.settled(target)
    }

    /** 只剩顶栏小头像的循环在动时节流，省电。 */
    fun throttled(): Boolean = !stage && playing == null && frameT >= 1f && cur.settled(target)

    /** 推进一帧：[dt] 秒。 */
    fun step(frameNanos: Long, dt: Float, reduceMotion: Boolean) {
        // Only the loop animations read this clock; cue timing uses frame timestamps.
        clock += dt
        playing?.let { pc ->
            // The clip's clock starts on the first frame stepped under it.
            if (pc.waitsForFrame) {
                pc.t0 = frameNanos
                pc.waitsForFrame = false
            }
            // Progress is elapsed ms over duration: 200 ms into a 400 ms cue gives 0.5. Switch
            // cues finish at once under reduced motion.
            val p = if (reduceMotion && pc.type.switching) 1f
                else (frameNanos - pc.t0) / 1_000_000f / pc.type.durationMs
            cueP = clamp01(p)
            // playing is cleared before done runs so that done can start the next cue.
            if (p >= 1f) {
                playing = null
                cueP = 0f
                pc.done?.invoke()
            }
        }
        fade = when (playing?.type) {
            RigCue.SWITCH_OUT -> 1f - cueP
            RigCue.SWITCH_IN -> cueP
            else -> 1f
        }
        if (reduceMotion) {
            cur.set(target)
            frameT = 1f
        } else {
            // With avatarFrameFade at 200 and dt at 0.016, frameT rises by 0.08 per frame and
            // finishes in about 12 frames.
            frameT = (frameT + dt * 1000f / nnMotion.avatarFrameFade).coerceAtMost(1f)
            // Frame-rate independent: after avatarSettle ms about 63% of the gap is closed.
            cur.approach(target, 1f - exp(-dt * 1000f / nnMotion.avatarSettle))
        }
        if (frameT >= 1f) prevBase = null
    }

    /** cue 自己的画面：只有非纯动作、非切换的 cue 才有。 */
    private fun cueFrame(type: RigCue?): SpriteFrame? = when (type) {
        // Only NOTED and MISSED have a frame of their own; other cues only transform the body.
        RigCue.NOTED -> SpriteFrame.NOTED
        RigCue.MISSED -> SpriteFrame.MISSED
        else -> null
    }

    /** 眨眼帧：随基础帧取对应的闭眼帧。 */
    private fun blinkOf(frame: SpriteFrame): SpriteFrame = when (frame) {
        // The blink frame follows the base frame, so a thinking pose blinks with its matching
        // closed-eye frame.
        SpriteFrame.THINKING -> SpriteFrame.THINK_BLINK
        SpriteFrame.THINKING_BAR -> SpriteFrame.BAR_BLINK
        else -> SpriteFrame.BLINK
    }

    fun draw(scope: DrawScope, palette: AvatarPalette, imgs: SpriteImages?) = with(scope) {
        // Nothing is drawn until frames for the current sheet are decoded.
        val frames = imgs?.of(character.sheet) ?: return@with
        val c = character
        // Stage frames are decoded at full size, bar frames at half (SpriteBitmaps' sample sizes).
        val k = if (frames === SpriteBitmaps.stageCached(c.sheet)) 1f else 0.5f
        // One percent unit in px; the 100×100 square is centred in the canvas.
        val u = size.minDimension / 100f
        // A 300×200 canvas gives u = 2, ox = 50 and oy = 0.
        val ox = (size.width - size.minDimension) / 2f
        val oy = (size.height - size.minDimension) / 2f
        val pc = playing?.type
        val p = cueP
        // Zero at both ends of the cue and 1 at its midpoint, so every cue offset returns to rest.
        val arch = sin(PI.toFloat() * p)

        var lift = cur.lift
        var dx = cur.dx
        var tilt = cur.tilt + cur.lean * LEAN_DEG
        var sx = cur.sx
        var sy = cur.sy
        var mouth = cur.mouthOpen
        var arcs = cur.arcs
        if (!frozen) when (loop) {
            Loop.SPEAK -> {
                // The wave has half the caret period; at bob 0.25 the peak lift is 2 units, and
                // the mouth opens at least as far as the wave.
                val w = wave(clock, nnMotion.caret / 2)
                lift += cur.bob * BOB_DEPTH * w
                mouth = max(mouth, w)
            }
            // The sway swings ±2° over one pulse period.
            Loop.THINK -> tilt += THINK_SWAY_DEG * sin(2f * PI.toFloat() * clock * 1000f / nnMotion.pulse)
            Loop.NONE -> Unit
        }
        when (pc) {
            // NOD dips 2 units at its midpoint; WOKE rises 6 units while the sound arcs fade from
            // 1 to 0.
            RigCue.NOD -> lift -= 2f * arch
            RigCue.WOKE -> {
                lift += 6f * arch
                arcs = max(arcs, 1f - p)
            }
            RigCue.BLINK -> sy *= 1f - 0.02f * arch
            RigCue.NOTED -> {
                sx *= 1f + 0.03f * arch
                sy *= 1f - 0.03f * arch
            }
            // Two damped oscillations: at p = 0.125 this shifts 1.5 × 1 × 0.875 ≈ 1.31 units.
            RigCue.MISSED -> dx += 1.5f * sin(4f * PI.toFloat() * p) * (1f - p)
            RigCue.GLIDE -> {
                // Glides in from 24 units to the left with an upward arc and comes to rest at the
                // origin; lift subtracts y because y points down.
                val o = cubic(Offset(-24f, 0f), Offset(-16f, -12f), Offset(-6f, -8f), Offset.Zero, smooth(0f, 1f, p))
                dx += o.x
                lift -= o.y
            }
            RigCue.SWITCH_OUT, RigCue.SWITCH_IN, null -> Unit
        }
        // The pivot at (50, 92) units keeps scaling, tilt and squash anchored where the character
        // stands.
        val ground = Offset(50f * u, 92f * u)
        // The stage scale is applied before the offsets, so dx and lift are also scaled on stage.
        withTransform({
            translate(ox, oy)
            if (stage) scale(NnComponent.Avatar.stageBodyScale, pivot = ground)
            translate(dx * u, -lift * u)
            rotate(tilt * c.tiltK, pivot = ground)
            scale(sx, sy, pivot = ground)
        }) {
            // 晕在本体之下。
            c.tint?.let { t ->
                if (cur.lit > 0.01f) drawCircle(
                    Brush.radialGradient(
                        0f to palette.thought.copy(alpha = 0.35f * cur.lit),
                        (t.inner / t.outer).coerceIn(0f, 1f) to palette.thought.copy(alpha = 0.2f * cur.lit),
                        1f to Color.Transparent,
                        center = t.center * u, radius = t.outer * u,
                    ),
                    radius = t.outer * u, center = t.center * u,
                )
            }
            // The blink replaces only the current base frame, not the one being faded out.
            val now = if (pc == RigCue.BLINK) blinkOf(base) else base
            // The two crossfade alphas sum to 1 while prevBase exists.
            prevBase?.let { drawFrame(frames, it, 1f - frameT, u, k) }
            drawFrame(frames, now, if (prevBase != null) frameT else 1f, u, k)
            // The cue's own frame fades in over the first 15% and out over the last 15%.
            cueFrame(pc)?.let { drawFrame(frames, it, smooth(0f, 0.15f, p) * (1f - smooth(0.85f, 1f, p)), u, k) }

            val m = c.sheet.mouth
            // The mouth box is given in sheet coordinates and mapped through fit into units, then
            // into pixels.
            val mTl = c.fit.map(Offset(m[0], m[1])) * u
            val mBr = c.fit.map(Offset(m[2], m[3])) * u
            // The oval height scales with mouth and stays centred in the box: a 10 px box at mouth
            // 0.5 gives a 5 px oval.
            if (mouth > 0.02f) {
                val h = (mBr.y - mTl.y) * mouth
                drawOval(palette.feature, Offset(mTl.x, (mTl.y + mBr.y - h) / 2f), Size(mBr.x - mTl.x, h))
            }
            c.marker?.let { at ->
                if (cur.marker > 0.01f) {
                    // INK_RING draws a stroked ring of radius 2.4; any other accent draws a filled
                    // 2.2 dot.
                    if (accent == AvatarAccent.INK_RING) drawCircle(palette.ink.copy(alpha = cur.marker), 2.4f * u, at * u, style = Stroke(0.8f * u))
                    else drawCircle(palette.thought.copy(alpha = cur.marker), 2.2f * u, at * u)
                }
            }
            // 声波弧：在框左下角内侧、嘴的高度，开口朝外。
            if (arcs > 0.01f) {
                // The arcs sit at the character's arcsX and at the vertical middle of the mouth
                // box.
                val at = Offset(c.arcsX * u, (mTl.y + mBr.y) / 2f)
                for (i in 1..2) {
                    // The radii are 5.5 and 8.5 units, and the outer arc has half the alpha; the
                    // 135°–225° sweep faces left.
                    val r = (2.5f + 3f * i) * u
                    drawArc(
                        palette.ink.copy(alpha = arcs / i), 135f, 90f, false,
                        topLeft = at - Offset(r, r), size = Size(2 * r, 2 * r), style = Stroke(0.8f * u),
                    )
                }
            }
            // 思考拖影：从尾迹锚沿 (trailX, -trailY) 排三个渐大的气泡。
            c.tail?.let { tail ->
                val reach = Offset(cur.trailX, -cur.trailY)
                // The trail needs stage and a target offset that has not collapsed to about zero.
                if (stage && reach.getDistance() > 0.1f) {
                    val a = if (loop == Loop.THINK) TRAIL_THINK else 1f
                    for (i in 1..3) {
                        // The drift phase is offset by a third of a cycle per bubble, so the
                        // bubbles bob out of step.
                        val drift = if (frozen) 0f else 0.6f * sin(2f * PI.toFloat() * (clock * 1000f / nnMotion.pulse + i / 3f))
                        val at = tail + reach * (i / 3f) + Offset(0f, drift)
                        // Bubble alphas are 0.6, 0.8 and 1.0 times a, with radii of 1.1, 1.6 and
                        // 2.1 units.
                        drawCircle(palette.thought.copy(alpha = a * (0.4f + 0.2f * i)), (0.6f + 0.5f * i) * u, at * u)
                    }
                }
            }
        }
    }

    /**
     * 画一帧的裁切区到它的百分比位置；[k] 是位图相对原图的缩放（条形帧 0.5）。裁切框收在位图之内。
     */
    private fun DrawScope.drawFrame(frames: Array<ImageBitmap>, frame: SpriteFrame, alpha: Float, u: Float, k: Float) {
        if (alpha <= 0f) return
        // Frames are indexed by ordinal; a missing bitmap is skipped.
        val img = frames.getOrNull(frame.ordinal) ?: return
        val crop = character.sheet.crop
        // The crop is in full-size pixels, so it is scaled by k for the decoded bitmap (40 becomes
        // 20 at k 0.5) and clamped to at least one pixel inside it.
        val l = (crop[0] * k).roundToInt().coerceIn(0, img.width - 1)
        val t = (crop[1] * k).roundToInt().coerceIn(0, img.height - 1)
        val r = (crop[2] * k).roundToInt().coerceIn(l + 1, img.width)
        val b = (crop[3] * k).roundToInt().coerceIn(t + 1, img.height)
        // The destination uses the unscaled crop through fit, so full-size and half-size bitmaps
        // land in the same place.
        val tl = character.fit.map(Offset(crop[0], crop[1])) * u
        val br = character.fit.map(Offset(crop[2], crop[3])) * u
        drawImage(
            img,
            srcOffset = IntOffset(l, t), srcSize = IntSize(r - l, b - t),
            dstOffset = IntOffset(tl.x.roundToInt(), tl.y.roundToInt()),
            dstSize = IntSize((br.x - tl.x).roundToInt(), (br.y - tl.y).roundToInt()),
            alpha = alpha, filterQuality = FilterQuality.Medium,
        )
    }
}
