package com.evlenia.niannian.app.ui.avatar

/**
 * 冻在一帧上的画面。cue 非空时附加 cue 的画面，[cueProgress] 表示播到哪了。
 */
data class AvatarStill(val cue: AvatarCue? = null, val cueProgress: Float = 0.5f)
