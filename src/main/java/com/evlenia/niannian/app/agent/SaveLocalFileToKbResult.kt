package com.evlenia.niannian.app.agent

import android.app.Application
import com.evlenia.niannian.app.R

class SaveLocalFileToKbResult(
    val result: Result<Long>,
    val model: AgentViewModel,
    val app: Application,
) {
    fun run() {
        // Exactly one of these runs. On failure, errorMessage takes the exception message, which
        // can be null.
        result.onSuccess { model._state.value = model._state.value.copy(kbNotice = app.getString(R.string.workbench_saved_kb)) }
        result.onFailure { model._state.value = model._state.value.copy(errorMessage = it.message) }
    }
}
