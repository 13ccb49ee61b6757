package com.evlenia.niannian.app.ui.avatar

/**
 * 循环状态轴：不循环、说话循环、思考循环。
 */
internal enum class Loop { NONE, SPEAK, THINK }
