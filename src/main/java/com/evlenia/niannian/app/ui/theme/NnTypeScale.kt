/*
 * Bundles thirteen named Compose text styles into one immutable value.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * As a data class, copy can replace one style and keep the rest.
 */
data class NnTypeScale(
    val display: TextStyle,
    val titlePage: TextStyle,
    val titleSection: TextStyle,
    val titleCard: TextStyle,
    val reading: TextStyle,
    val body: TextStyle,
    val bodySm: TextStyle,
    val label: TextStyle,
    val caption: TextStyle,
    val button: TextStyle,
    val numeralXl: TextStyle,
    val numeralLg: TextStyle,
    val code: TextStyle,
)
