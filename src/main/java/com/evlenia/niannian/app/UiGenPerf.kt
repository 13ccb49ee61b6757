package com.evlenia.niannian.app

// ── chat: last generation stats —
//       first_token_ms / chars_per_sec / total_ms.
data class UiGenPerf(
    val firstTokenMs: Long,
    val charsPerSec: Double,
    val totalMs: Long,
)
