/*
 * Applies an onboarding check to the view model: it clears the onboarding flag, launches
 * onboarding only when the result is a success holding true, and records a failure's message as
 * lastError.
 */
package com.evlenia.niannian.app.agent

import android.app.Application
import kotlin.Result

internal class OpenOnboardingResult(
    private val model: AgentViewModel,
    private val result: Result<Boolean>,
) : Runnable {

    override fun run() {
        model._state.value = model._state.value.copy(onboarding = false)
        if (result.isSuccess && result.getOrNull() == true) {
            AgentOnboarding.launch(model.getApplication<Application>())
        }
        result.exceptionOrNull()?.let { e ->
            model._state.value = model._state.value.copy(lastError = e.message)
        }
    }
}
