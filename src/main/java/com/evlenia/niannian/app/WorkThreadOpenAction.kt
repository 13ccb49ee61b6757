/*
 * Click action that passes the captured thread's id to onOpenWorkThread when invoked.
 */
package com.evlenia.niannian.app

import com.evlenia.niannian.app.agent.AgentThreadInfo

internal class WorkThreadOpenAction(private val onOpenWorkThread: (String) -> Unit, private val info: AgentThreadInfo) : () -> Unit {
    override fun invoke() = onOpenWorkThread(info.id)
}
