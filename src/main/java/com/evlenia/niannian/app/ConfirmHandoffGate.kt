/*
 * Confirms the handoff at index directly, unless state.generalNeedsLogin is set. In that case
 * loginGate receives a ConfirmHandoffAction to invoke.
 */
package com.evlenia.niannian.app

internal class ConfirmHandoffGate(
    private val state: UiState,
    private val loginGate: (() -> Unit) -> Unit,
    private val vm: ChatViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        if (state.generalNeedsLogin) loginGate(ConfirmHandoffAction(vm, index)) else vm.confirmHandoff(index)
    }
}
