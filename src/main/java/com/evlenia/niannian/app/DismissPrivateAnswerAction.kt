/*
 * No-argument callback that dismisses the private answer at a fixed index.
 */
package com.evlenia.niannian.app

internal class DismissPrivateAnswerAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.dismissPrivateAnswer(index)
    }
}
