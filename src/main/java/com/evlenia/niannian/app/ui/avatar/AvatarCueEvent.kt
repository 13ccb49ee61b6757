package com.evlenia.niannian.app.ui.avatar

import android.os.SystemClock

/**
 * 播放一次 cue 的请求。[seq] 保证“同一种 cue 再来一次”也要重播；[atMillis] 是触发那一刻的锚，
 * 默认取 uptimeMillis。
 */
data class AvatarCueEvent(val cue: AvatarCue, val seq: Long, val atMillis: Long = SystemClock.uptimeMillis())
