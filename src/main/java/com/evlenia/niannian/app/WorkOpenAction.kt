/*
 * Click action that opens the captured WorkSummary by passing its workId to onOpenWork.
 */
package com.evlenia.niannian.app

import com.evlenia.niannian.app.agent.WorkSummary

private class WorkOpenAction(private val onOpenWork: (String) -> Unit, private val w: WorkSummary) : () -> Unit {
    override fun invoke() = onOpenWork(w.workId)
}
