package com.evlenia.niannian.app.ui.avatar

import androidx.compose.ui.graphics.Color

/**
 * 头像用的一组颜色：五官、气泡尾迹、墨色。
 */
internal class AvatarPalette(
    val feature: Color,
    /** 气泡尾迹色。 */
    val thought: Color,
    val ink: Color
)
