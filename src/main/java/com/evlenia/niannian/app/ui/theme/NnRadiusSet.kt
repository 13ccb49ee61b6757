/*
 * Bundles five Dp radius values, named xs through full, into one immutable data class.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.unit.Dp

data class NnRadiusSet(
    val xs: Dp,
    val sm: Dp,
    val md: Dp,
    val lg: Dp,
    val full: Dp,
)
