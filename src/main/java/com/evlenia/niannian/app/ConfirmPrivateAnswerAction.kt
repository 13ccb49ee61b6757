/*
 * No-argument callback that confirms the private answer at a fixed index.
 */
package com.evlenia.niannian.app

internal class ConfirmPrivateAnswerAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.confirmPrivateAnswer(index)
    }
}
