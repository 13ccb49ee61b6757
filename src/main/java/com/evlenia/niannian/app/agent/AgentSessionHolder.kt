/*
 * Holds a flag, visible across threads, telling AgentTurnService whether the agent screen is
 * showing.
 */
package com.evlenia.niannian.app.agent

internal object AgentSessionHolder {
    @Volatile
    var screenVisible: Boolean = false
}
