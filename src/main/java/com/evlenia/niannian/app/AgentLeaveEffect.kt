/*
 * Compose dispose handler that calls agentVm.leave() only if agentTabActive was true when the
 * effect was created.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.DisposableEffectResult

import com.evlenia.niannian.app.agent.AgentViewModel

internal class AgentLeaveEffect(
    private val agentTabActive: Boolean,
    private val agentVm: AgentViewModel
) : DisposableEffectResult {
    override fun dispose() {
        if (agentTabActive) agentVm.leave()
    }
}
