/*
 * Holds one immutable set of motion settings: seventeen Int values named for presses, speeds, a
 * pulse, a caret and avatar states, plus three Compose Easing curves for standard, entering and
 * exiting motion.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.animation.core.Easing

data class NnMotionSet(
    val press: Int,
    val fast: Int,
    val base: Int,
    val slow: Int,
    val linger: Int,
    val pulse: Int,
    val caret: Int,
    val avatarSettle: Int,
    val avatarNod: Int,
    val avatarNoted: Int,
    val avatarWoke: Int,
    val avatarMissed: Int,
    val avatarBlink: Int,
    val avatarSwitchOut: Int,
    val avatarSwitchIn: Int,
    val avatarGlide: Int,
    val avatarFrameFade: Int,
    val standard: Easing,
    val enter: Easing,
    val exit: Easing,
)
