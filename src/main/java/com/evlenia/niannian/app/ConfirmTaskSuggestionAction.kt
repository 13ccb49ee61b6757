/*
 * No-argument callback that confirms the task suggestion at a fixed index.
 */
package com.evlenia.niannian.app

internal class ConfirmTaskSuggestionAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.confirmTaskSuggestion(index)
    }
}
