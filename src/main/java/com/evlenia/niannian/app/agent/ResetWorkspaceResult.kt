/*
 * Applies the outcome of a workspace reset: success clears the fold, cards, pending approvals and
 * awaiting flag and shows a done notice, while failure records the error; both paths reconnect and
 * end resetting.
 */
package com.evlenia.niannian.app.agent

import android.app.Application
import com.evlenia.niannian.app.R
import kotlin.Result

internal class ResetWorkspaceResult(
    private val result: Result<Unit>,
    private val model: AgentViewModel,
) : Runnable {

    override fun run() {
        if (result.isSuccess) {
            model.fold.clear()
            // connState is set to connecting right after this call and stays so until later
            // events change it.
            model.connect()
            model._state.value = model._state.value.copy(
                resetting = false,
                connState = "connecting",
                cards = emptyList(),
                awaitingResponse = false,
                approvals = emptyList(),
                notice = model.getApplication<Application>().getString(R.string.workbench_reset_done),
            )
        }
        result.exceptionOrNull()?.let { e ->
            model.connect()
            model._state.value = model._state.value.copy(resetting = false, lastError = e.message)
        }
    }
}
