package com.evlenia.niannian.app.agent

import android.app.Application
import com.evlenia.niannian.app.R

class SaveLocalFileToKbResult(
    val result: Result<Long>,
    val model: AgentViewModel,
    val app: Application,
) {
    fun run() {
        // Exactly one of these runs. On failure, lastError takes the exception message, which
        // can be null.
        result.onSuccess { model._state.value = model._state.value.copy(notice = app.getString(R.string.workbench_saved_kb)) }
        result.onFailure { model._state.value = model._state.value.copy(lastError = it.message) }
    }
}
