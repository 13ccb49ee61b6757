/*
 * Immutable value holding an approval request's id, method, optional command, working directory
 * and reason, and its decision list.
 */
package com.evlenia.niannian.app.agent

data class AgentApprovalRequest(
    val idJson: String,
    val method: String,
    val command: String?,
    val cwd: String?,
    val reason: String?,
    val decisions: List<AgentDecision>,
)
