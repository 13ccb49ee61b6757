/*
 * Holds the sizing constants for the app's UI parts, in one nested object per component. Lengths
 * are Dp and text sizes are sp. Fractions, scales, alphas and line counts are plain const values
 * that callers read directly.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 组件尺寸。 */
object NnComponent {

    object Row {
        val paddingX = 16.dp          // 列表化行左右内边距
        val hoverRadius = 8.dp
        val hoverInset = 4.dp
        val groupTop = 16.dp
        val groupBottom = 4.dp
        val homeTaskHeight = 48.dp    // 首页事务行高
    }

    object Tab { val indicator = 2.dp; val barHeight = 48.dp; val paddingX = 12.dp }  // 2dp 线型标签

    object Composer {             // 发消息区
        val radius = 16.dp
        const val maxLines = 5        // 输入框最大行数
        val paddingX = 16.dp
        val paddingY = 12.dp
        val inputSize = 16.sp         // 输入文字字号
        val inputLineHeight = 24.sp   // 输入文字行高（1.5 倍）
        val toolRow = 40.dp           // 工具行高度
        val sendSize = 40.dp
        val stopSize = 12.dp          // 停止态内方
        val stopRadius = 2.dp         // 停止态圆角
    }

    object Card { val radius = 12.dp; val padding = 16.dp; val headGap = 8.dp }
    /**
     * A 0.78 fraction of a 360dp-wide screen is 280.8dp, which is under the 320dp maxWidth.
     */
    object Drawer { const val widthFraction = 0.78f; val maxWidth = 320.dp; val iconSize = 22.dp }
    object Avatar {
        val bar = 40.dp               // 会话栏头像容器
        val stage = 160.dp            // 新建会话处的展示场
        /**
         * At the 160dp stage size, 0.72 gives a 115.2dp body.
         */
        const val stageBodyScale = 0.72f // 展示场内本体缩放系数
        /**
         * This touch target is larger than the 40dp bar holder, by 4dp on each side.
         */
        val hit = 48.dp               // 最小触点
    }
    /**
     * A pressScale of 0.98 shrinks a 100dp button to 98dp.
     */
    object Button { val radius = 8.dp; val paddingSm = 12.dp; val paddingMd = 16.dp; val paddingLg = 20.dp; const val pressScale = 0.98f; val focusRing = 2.dp; val focusOffset = 2.dp }
    object SideItem { val height = 48.dp; val radius = 8.dp }
    /**
     * Dp(560f) is the same value as 560.dp, and maxWidthFraction 0.80 is a Float fraction kept
     * beside it.
     */
    object Bubble { val radiusTail = 4.dp; val radius = 12.dp; val paddingX = 16.dp; val paddingY = 12.dp; val fileTagRadius = 6.dp; val fileTagHeight = 28.dp; const val maxWidthFraction = 0.80f; val maxWidth = Dp(560f) }
    /**
     * localRing uses the Double dp extension, which gives 1.5dp.
     */
    object Answer { val dot = 8.dp; val liveLine = 2.dp; val paragraphGap = 12.dp; val headGap = 8.dp; const val liveLineAlpha = 0.45f; val localRing = 1.5.dp; val caretWidth = 2.dp; val maxWidth = 640.dp; val nameSize = 13.sp; val nameLineHeight = 20.sp; val linkOffset = 3.dp; const val linkUnderlineAlpha = 0.4f; val sourceIndex = 14.dp }   // 答案区排版数值
    object Note { val lineWidth = 2.dp; val gap = 14.dp; val dot = 8.dp; val titleSize = 13.sp; val titleLineHeight = 20.sp }   // 笔记条尺寸
    /**
     * A 48dp hit area around a 22dp box leaves 13dp on each side.
     */
    object Check { val size = 22.dp; val stroke = 2.dp; val hit = 48.dp }    // 勾选框尺寸
    object ChipAction { val height = 40.dp; val paddingX = 14.dp; val radius = 8.dp; val heightSm = 32.dp }
    object ChipTag { val radius = 4.dp; val height = 20.dp; val paddingX = 6.dp }
}
