package com.evlenia.niannian.app.agent

/**
 * Private to this file; omitting sheet constructs a non-sheet example.
 */
private data class WorkbenchExample(
    val label: Int,
    val fill: Int,
    val sheet: Boolean = false,
)
