/*
 * The divider is Dp.Hairline, one physical pixel at any density, and the border is 1dp.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 线宽常量：分割线 / 边框 */
object NnLine {
    val divider = Dp.Hairline   // 发丝线
    val border = 1.dp
}
