package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R

/**
 * Passes every argument to FileChangesCardV2 in the same order. The default actions do nothing.
 */
@Composable
fun FileChangesCard(changes: AgentCard.FileChanges, expanded: Boolean, onClick: () -> Unit, selected: Set<String> = emptySet(), labels: Map<String, String> = emptyMap(), onAction1: (String) -> Unit = {}, onAction2: (String) -> Unit = {}, onAction3: (String) -> Unit = {}, onAction4: (String) -> Unit = {}) {
    FileChangesCardV2(changes, expanded, onClick, selected, labels, onAction1, onAction2, onAction3, onAction4)
}

@Composable
fun ApprovalPanel(req: AgentApprovalRequest, index: Int, onDecide: (AgentDecision) -> Unit) {
    ApprovalPanelV2(req, index, onDecide)
}

/**
 * Accepting keys rank lowest and decline/cancel highest. Unknown keys rank 2, so they fall between
 * the accept variants and the refusals.
 */
private fun decisionRank(key: String): Int = when (key) {
    "accept" -> 0
    "acceptForSession", "applyNetworkPolicyAmendment", "acceptWithExecpolicyAmendment" -> 1
    "decline", "cancel" -> 3
    else -> 2 // unknown
}

/** scope hint string; null when no notice needed */
@Composable
private fun decisionScopeHint(decisionKey: String): String? = when (decisionKey) {
    "acceptForSession" -> stringResource(R.string.decision_scope_session)
    "acceptWithExecpolicyAmendment" -> stringResource(R.string.decision_scope_remember)
    else -> null
}

/**
 * An unrecognized key is shown verbatim as its own label rather than dropped or left blank.
 */
@Composable
private fun decisionLabel(key: String): String = when (key) {
    "accept" -> stringResource(R.string.decision_accept)
    "cancel" -> stringResource(R.string.decision_cancel)
    "acceptForSession" -> stringResource(R.string.decision_accept_for_session)
    "applyNetworkPolicyAmendment" -> stringResource(R.string.decision_network_allow)
    "acceptWithExecpolicyAmendment" -> stringResource(R.string.decision_accept_remember)
    "decline" -> stringResource(R.string.decision_decline)
    else -> key
}
