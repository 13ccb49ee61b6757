/*
 * Callback that passes a timer id to the view model's cancelTimer.
 */
package com.evlenia.niannian.app

internal class CancelTimerAction(private val vm: ChatViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) {
        vm.cancelTimer(id)
    }
}
