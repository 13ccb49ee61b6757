/*
 * Exposes the current colors and dark flag to composable code by reading composition locals.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object NnTheme {
    /**
     * Reads the value from the nearest enclosing provider at the call site, so it works only
     * inside composition.
     */
    val colors: NnColors @Composable @ReadOnlyComposable get() = LocalNnColors.current
    val isDark: Boolean @Composable @ReadOnlyComposable get() = LocalNnDark.current
}
