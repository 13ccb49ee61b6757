/*
 * No-argument callback that dismisses the task suggestion at a fixed index.
 */
package com.evlenia.niannian.app

internal class DismissTaskSuggestionAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.dismissTaskSuggestion(index)
    }
}
