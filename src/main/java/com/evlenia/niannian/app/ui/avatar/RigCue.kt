package com.evlenia.niannian.app.ui.avatar

import com.evlenia.niannian.app.ui.theme.nnMotion

/**
 * Short cue animations, layered on top of the current phase for a fixed duration.
 *
 * [switching] marks the cues that swap one sheet for another.
 *
 * [motionOnly] cues move only the transform stack and draw no frames of their own.
 */
enum class RigCue(val durationMs: Int, val switching: Boolean = false, val motionOnly: Boolean = false) {
    /**
     * Durations come from the shared motion theme, so retiming a cue means changing nnMotion, not
     * this enum.
     */
    NOTED(nnMotion.avatarNoted),
    WOKE(nnMotion.avatarWoke, motionOnly = true),
    MISSED(nnMotion.avatarMissed),
    NOD(nnMotion.avatarNod, motionOnly = true),
    BLINK(nnMotion.avatarBlink, motionOnly = true),
    SWITCH_OUT(nnMotion.avatarSwitchOut, switching = true),
    SWITCH_IN(nnMotion.avatarSwitchIn, switching = true),
    GLIDE(nnMotion.avatarGlide, motionOnly = true),
}
