/*
 * Pairs a Dp elevation with ambient and spot alpha Float values as one immutable shadow setting.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.unit.Dp

data class NnShadow(
    val elevation: Dp,
    val ambientAlpha: Float,
    val spotAlpha: Float,
)
