/*
 * Declares eight SpriteSheet values, one per breed and persona pair: mochi, sprout, glider and
 * kitten, each as general and butler. Each call passes, in order, a breed name, a persona name,
 * and one number that both personas of a breed share. Then come three rectangles in source pixels,
 * written x0, y0, x1, y1 with x0 < x1 and y0 < y1, and three optional arrays (a pair, a quadruple,
 * a pair), of which each sheet fills exactly one. Last is a list of thirteen drawable ids.
 * Character reads box, fit, mark, tail and tint from these sheets.
 */
package com.evlenia.niannian.app.ui.avatar

import com.evlenia.niannian.app.R

/**
 * 全员注册表：品种 × 人格（general / butler）各一张图集。
 */
internal val SPRITE_MOCHI_GENERAL = SpriteSheet(
    "mochi", "general", 83f,
    floatArrayOf(106f, 135f, 486f, 499f), floatArrayOf(100f, 128f, 492f, 504f),
    floatArrayOf(329f, 296f, 368f, 322f), floatArrayOf(496f, 141f), null, null,
    intArrayOf(
        R.drawable.avatar_mochi_general_standby, R.drawable.avatar_mochi_general_listening,
        R.drawable.avatar_mochi_general_thinking, R.drawable.avatar_mochi_general_speaking,
        R.drawable.avatar_mochi_general_waiting, R.drawable.avatar_mochi_general_paused,
        R.drawable.avatar_mochi_general_blink, R.drawable.avatar_mochi_general_think_blink,
        R.drawable.avatar_mochi_general_noted, R.drawable.avatar_mochi_general_woke,
        R.drawable.avatar_mochi_general_missed, 0, 0,
    ),
)
/**
 * Drawable slots run standby, listening, thinking, speaking, waiting, paused, blink and
 * think_blink. Next come noted, woke and missed, in AvatarCue's order; NOD has no slot. Last are
 * thinking_bar and bar_blink. Mochi puts 0, Android's null resource id, in those last two slots,
 * so it has no bar frames.
 */
internal val SPRITE_MOCHI_BUTLER = SpriteSheet(
    "mochi", "butler", 83f,
    floatArrayOf(89f, 147f, 483f, 498f), floatArrayOf(84f, 140f, 488f, 504f),
    floatArrayOf(266f, 336f, 308f, 364f), floatArrayOf(289f, 104f), null, null,
    intArrayOf(
        R.drawable.avatar_mochi_butler_standby, R.drawable.avatar_mochi_butler_listening,
        R.drawable.avatar_mochi_butler_thinking, R.drawable.avatar_mochi_butler_speaking,
        R.drawable.avatar_mochi_butler_waiting, R.drawable.avatar_mochi_butler_paused,
        R.drawable.avatar_mochi_butler_blink, R.drawable.avatar_mochi_butler_think_blink,
        R.drawable.avatar_mochi_butler_noted, R.drawable.avatar_mochi_butler_woke,
        R.drawable.avatar_mochi_butler_missed, 0, 0,
    ),
)
/**
 * This is the only sheet that fills the middle optional slot, a quadruple. The other seven sheets
 * each fill one of the pairs instead.
 */
internal val SPRITE_SPROUT_GENERAL = SpriteSheet(
    "sprout", "general", 81f,
    floatArrayOf(117f, 139f, 463f, 500f), floatArrayOf(108f, 112f, 472f, 508f),
    floatArrayOf(269f, 382f, 313f, 412f), null, floatArrayOf(379f, 161f, 20f, 110f), null,
    intArrayOf(
        R.drawable.avatar_sprout_general_standby, R.drawable.avatar_sprout_general_listening,
        R.drawable.avatar_sprout_general_thinking, R.drawable.avatar_sprout_general_speaking,
        R.drawable.avatar_sprout_general_waiting, R.drawable.avatar_sprout_general_paused,
        R.drawable.avatar_sprout_general_blink, R.drawable.avatar_sprout_general_think_blink,
        R.drawable.avatar_sprout_general_noted, R.drawable.avatar_sprout_general_woke,
        R.drawable.avatar_sprout_general_missed, R.drawable.avatar_sprout_general_thinking_bar,
        R.drawable.avatar_sprout_general_bar_blink,
    ),
)
/**
 * Both sprout personas share the number 81, but they differ in their rectangles and in which
 * optional slot they fill. This one fills the first pair, as the mochi and kitten sheets do.
 */
internal val SPRITE_SPROUT_BUTLER = SpriteSheet(
    "sprout", "butler", 81f,
    floatArrayOf(107f, 122f, 480f, 496f), floatArrayOf(96f, 80f, 488f, 500f),
    floatArrayOf(274f, 376f, 315f, 409f), floatArrayOf(300f, 85f), null, null,
    intArrayOf(
        R.drawable.avatar_sprout_butler_standby, R.drawable.avatar_sprout_butler_listening,
        R.drawable.avatar_sprout_butler_thinking, R.drawable.avatar_sprout_butler_speaking,
        R.drawable.avatar_sprout_butler_waiting, R.drawable.avatar_sprout_butler_paused,
        R.drawable.avatar_sprout_butler_blink, R.drawable.avatar_sprout_butler_think_blink,
        R.drawable.avatar_sprout_butler_noted, R.drawable.avatar_sprout_butler_woke,
        R.drawable.avatar_sprout_butler_missed, R.drawable.avatar_sprout_butler_thinking_bar,
        R.drawable.avatar_sprout_butler_bar_blink,
    ),
)
/**
 * Only the glider sheets fill the last optional pair. Glider and sprout sheets carry all thirteen
 * drawables, including the two bar frames.
 */
internal val SPRITE_GLIDER_GENERAL = SpriteSheet(
    "glider", "general", 86f,
    floatArrayOf(94f, 145f, 518f, 484f), floatArrayOf(84f, 140f, 528f, 512f),
    floatArrayOf(277f, 359f, 319f, 391f), null, null, floatArrayOf(221f, 389f),
    intArrayOf(
        R.drawable.avatar_glider_general_standby, R.drawable.avatar_glider_general_listening,
        R.drawable.avatar_glider_general_thinking, R.drawable.avatar_glider_general_speaking,
        R.drawable.avatar_glider_general_waiting, R.drawable.avatar_glider_general_paused,
        R.drawable.avatar_glider_general_blink, R.drawable.avatar_glider_general_think_blink,
        R.drawable.avatar_glider_general_noted, R.drawable.avatar_glider_general_woke,
        R.drawable.avatar_glider_general_missed, R.drawable.avatar_glider_general_thinking_bar,
        R.drawable.avatar_glider_general_bar_blink,
    ),
)
/**
 * In every sheet the second rectangle encloses the first. Here 64,152,508,488 contains
 * 90,162,486,481 on all four sides.
 */
internal val SPRITE_GLIDER_BUTLER = SpriteSheet(
    "glider", "butler", 86f,
    floatArrayOf(90f, 162f, 486f, 481f), floatArrayOf(64f, 152f, 508f, 488f),
    floatArrayOf(267f, 352f, 308f, 382f), null, null, floatArrayOf(209f, 392f),
    intArrayOf(
        R.drawable.avatar_glider_butler_standby, R.drawable.avatar_glider_butler_listening,
        R.drawable.avatar_glider_butler_thinking, R.drawable.avatar_glider_butler_speaking,
        R.drawable.avatar_glider_butler_waiting, R.drawable.avatar_glider_butler_paused,
        R.drawable.avatar_glider_butler_blink, R.drawable.avatar_glider_butler_think_blink,
        R.drawable.avatar_glider_butler_noted, R.drawable.avatar_glider_butler_woke,
        R.drawable.avatar_glider_butler_missed, R.drawable.avatar_glider_butler_thinking_bar,
        R.drawable.avatar_glider_butler_bar_blink,
    ),
)
/**
 * Like mochi, kitten ends its id list with two zeros, so it has no thinking_bar or bar_blink
 * frame.
 */
internal val SPRITE_KITTEN_GENERAL = SpriteSheet(
    "kitten", "general", 82f,
    floatArrayOf(131f, 137f, 538f, 521f), floatArrayOf(116f, 112f, 552f, 528f),
    floatArrayOf(294f, 310f, 332f, 340f), floatArrayOf(526f, 128f), null, null,
    intArrayOf(
        R.drawable.avatar_kitten_general_standby, R.drawable.avatar_kitten_general_listening,
        R.drawable.avatar_kitten_general_thinking, R.drawable.avatar_kitten_general_speaking,
        R.drawable.avatar_kitten_general_waiting, R.drawable.avatar_kitten_general_paused,
        R.drawable.avatar_kitten_general_blink, R.drawable.avatar_kitten_general_think_blink,
        R.drawable.avatar_kitten_general_noted, R.drawable.avatar_kitten_general_woke,
        R.drawable.avatar_kitten_general_missed, 0, 0,
    ),
)
/**
 * In every sheet the third rectangle lies inside the first. Here x runs 268 to 310 and y runs 335
 * to 367, within 68 to 535 by 193 to 505.
 */
internal val SPRITE_KITTEN_BUTLER = SpriteSheet(
    "kitten", "butler", 82f,
    floatArrayOf(68f, 193f, 535f, 505f), floatArrayOf(60f, 160f, 540f, 512f),
    floatArrayOf(268f, 335f, 310f, 367f), floatArrayOf(301f, 160f), null, null,
    intArrayOf(
        R.drawable.avatar_kitten_butler_standby, R.drawable.avatar_kitten_butler_listening,
        R.drawable.avatar_kitten_butler_thinking, R.drawable.avatar_kitten_butler_speaking,
        R.drawable.avatar_kitten_butler_waiting, R.drawable.avatar_kitten_butler_paused,
        R.drawable.avatar_kitten_butler_blink, R.drawable.avatar_kitten_butler_think_blink,
        R.drawable.avatar_kitten_butler_noted, R.drawable.avatar_kitten_butler_woke,
        R.drawable.avatar_kitten_butler_missed, 0, 0,
    ),
)
