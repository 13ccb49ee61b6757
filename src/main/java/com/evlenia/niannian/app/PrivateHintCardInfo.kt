/*
 * Pairs a question with a display name, and status starts as PROPOSED.
 */
package com.evlenia.niannian.app

data class PrivateHintCardInfo(
    val question: String,
    val displayName: String,
    val status: HandoffStatus = HandoffStatus.PROPOSED,
)
