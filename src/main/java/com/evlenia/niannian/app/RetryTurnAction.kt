/*
 * No-argument callback that retries the conversation turn at a fixed index.
 */
package com.evlenia.niannian.app

internal class RetryTurnAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.retryTurn(index)
    }
}
