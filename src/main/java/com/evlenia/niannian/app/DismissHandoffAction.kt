/*
 * No-argument callback that dismisses the handoff at a fixed message index.
 */
package com.evlenia.niannian.app

internal class DismissHandoffAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.dismissHandoff(index)
    }
}
