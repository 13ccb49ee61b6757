package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 语义色彩 token。
 */
data class NnColors(
    // 背景层
    val canvas: Color,      // 画布
    val sheet: Color,       // 内容面板
    val sunken: Color,      // 嵌入 / 内层
    val raised: Color,      // 浮起 / overlay / popover

    // 文字
    val ink1: Color,        // 主文字
    val ink2: Color,        // 次要 / label
    val ink3: Color,        // 弱说明
    val ink4: Color,        // 占位 / disabled

    // hover / pressed 叠加
    val overlayHover: Color,
    val overlayPressed: Color,

    // 边线
    val lineDivider: Color,
    val lineBorder: Color,
    val lineStrong: Color,

    // 遮罩
    val scrim: Color,

    // 品牌 seed
    val seed: Color,
    val onSeed: Color,

    // 语义色族
    val dangerFg: Color,
    val dangerFill: Color,
    val onDanger: Color,
    val dangerSoft: Color,

    val warningFg: Color,
    val warningFill: Color,
    val onWarning: Color,
    val warningSoft: Color,

    val successFg: Color,
    val successFill: Color,
    val onSuccess: Color,
    val successSoft: Color,

    // 头像补色
    val avatarFeature: Color,
)
