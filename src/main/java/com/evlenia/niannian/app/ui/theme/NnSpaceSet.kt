package com.evlenia.niannian.app.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * Spacing scale.
 */
data class NnSpaceSet(
    // general scale
    val s0: Dp, val s1: Dp, val s2: Dp, val s3: Dp, val s4: Dp,
    val s6: Dp, val s8: Dp, val s10: Dp,
    val s12: Dp, val s16: Dp, val s20: Dp, val s24: Dp, val s32: Dp,
    // semantic relation gaps
    /** Within a semantic group */
    val tight: Dp,
    /** Inline within a text group */
    val inline: Dp,
    /** Loosely related, sharing a container */
    val related: Dp,
    /** Between peer groups inside a container */
    val group: Dp,
    /** Standalone module/card inside a page */
    val block: Dp,
    /** Between major page sections */
    val section: Dp,
    /** Card internal padding */
    val insetCard: Dp,
    /** Page edge padding */
    val insetPage: Dp,
)
