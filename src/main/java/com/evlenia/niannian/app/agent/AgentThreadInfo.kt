package com.evlenia.niannian.app.agent

/**
 * One agent thread entry, parsed from the threads JSON.
 */
data class AgentThreadInfo(
    val id: String,
    val preview: String,
    /** Seconds from `updatedAt`; null when absent. */
    val updatedAtSec: Long?,
)
