/*
 * No-argument callback that confirms the handoff at a fixed message index.
 */
package com.evlenia.niannian.app

internal class ConfirmHandoffAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.confirmHandoff(index)
    }
}
