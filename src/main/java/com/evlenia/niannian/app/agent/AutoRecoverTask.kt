/*
 * Reconnects the agent after a delay, but only while the screen is still visible.
 */
package com.evlenia.niannian.app.agent

import kotlinx.coroutines.delay

internal class AutoRecoverTask(
    val wait: Long,
    val model: AgentViewModel,
) {
    suspend fun run() {
        delay(wait)
        if (!AgentSessionHolder.screenVisible) return
        // Any disconnect failure is ignored, so connect still runs.
        runCatching { model.core.agentDisconnect() }
        model.connect()
    }
}
