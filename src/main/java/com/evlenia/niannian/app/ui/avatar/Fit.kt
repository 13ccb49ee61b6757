/*
 * Scales by k, sending cx to x 50 and y1 to y 92.
 */
package com.evlenia.niannian.app.ui.avatar

import androidx.compose.ui.geometry.Offset

/** 从拟合框算的映射：原图坐标 → 100×100 百分比。 */
internal class Fit(val k: Float, val cx: Float, val y1: Float) {
    fun map(p: Offset) = Offset(50f + (p.x - cx) * k, 92f - (y1 - p.y) * k)
}
