package com.evlenia.niannian.app.agent

/**
 * One auto-approval decision, identified by [key] and carrying its raw JSON payload in [rawJson].
 */
data class AgentDecision(val key: String, val rawJson: String)
