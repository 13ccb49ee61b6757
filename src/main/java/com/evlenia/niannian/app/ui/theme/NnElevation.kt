/*
 * Three NnShadow presets, e1 to e3, with rising dp sizes and float values.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.unit.dp

/** Elevation：三级阴影 */
object NnElevation {
    val e1 = NnShadow(1.dp, 0.08f, 0.10f)
    val e2 = NnShadow(4.dp, 0.08f, 0.12f)
    val e3 = NnShadow(10.dp, 0.10f, 0.16f)
}
