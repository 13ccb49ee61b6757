/*
 * Groups nine Dp sizes into one immutable value: a minimum target, three control sizes, three icon
 * sizes and two row sizes.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.unit.Dp

data class NnSizeSet(
    val targetMin: Dp,
    val controlSm: Dp,
    val controlMd: Dp,
    val controlLg: Dp,
    val iconSm: Dp,
    val iconMd: Dp,
    val iconLg: Dp,
    val rowSingle: Dp,
    val rowDouble: Dp,
)
