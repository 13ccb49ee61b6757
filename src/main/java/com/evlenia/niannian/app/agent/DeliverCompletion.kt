/*
 * Ends a delivery attempt: it clears the delivering flag, then either records the failure message
 * or sends the question and lines, reporting the outcome through onSent or onFailed.
 */
package com.evlenia.niannian.app.agent

internal class DeliverCompletion(
    private val failure: String?,
    private val model: AgentViewModel,
    private val question: String,
    private val lines: List<String>,
    private val clearStage: Boolean,
    private val onSent: () -> Unit,
    private val onFailed: () -> Unit,
) : Runnable {

    override fun run() {
        if (failure != null) {
            model._state.value =
                model._state.value.copy(lastError = failure, delivering = false)
            onFailed()
        } else {
            model._state.value = model._state.value.copy(
                staged = if (clearStage) emptyList() else model._state.value.staged,
                delivering = false,
            )
            // For question "Q" and lines ["a","b"] the sent text is "Q\na\nb"; onFailed also runs
            // when send returns false.
            if (model.send("$question\n" + lines.joinToString("\n"))) onSent() else onFailed()
        }
    }
}
