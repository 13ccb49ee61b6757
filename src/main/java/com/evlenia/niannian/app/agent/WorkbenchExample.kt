package com.evlenia.niannian.app.agent

/**
 * Omitting sheet constructs a non-sheet example.
 */
internal data class WorkbenchExample(
    val label: Int,
    val fill: Int,
    val sheet: Boolean = false,
)
