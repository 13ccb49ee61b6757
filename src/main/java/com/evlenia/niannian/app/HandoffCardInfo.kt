package com.evlenia.niannian.app

/**
 * 跨模式移交卡：原问题、移交原因（handoff_reason_* 的键）与状态。
 */
data class HandoffCardInfo(
    val question: String,
    val reason: String,
    val status: HandoffStatus = HandoffStatus.PROPOSED,
)
