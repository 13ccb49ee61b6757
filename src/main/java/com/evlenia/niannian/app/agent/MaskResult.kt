/*
 * Pairs a mask given as a data URI with a float area ratio.
 */
package com.evlenia.niannian.app.agent

data class MaskResult(
    val dataUri: String,
    val areaRatio: Float,
)
