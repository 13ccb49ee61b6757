/*
 * A no-argument callback that opens the summary's work by passing only its workId to
 * actions.openWork.
 */
package com.evlenia.niannian.app.agent

internal class OpenWorkAction(
    private val actions: StudioActions,
    private val summary: WorkSummary,
) : () -> Unit {
    override fun invoke() {
        actions.openWork(summary.workId)
    }
}
