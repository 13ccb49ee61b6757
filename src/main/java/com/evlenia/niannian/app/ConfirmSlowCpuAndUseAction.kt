/*
 * Wraps the view model's slow-CPU confirmation as a reusable no-argument callback.
 */
package com.evlenia.niannian.app

internal class ConfirmSlowCpuAndUseAction(
    private val vm: ChatViewModel,
) : () -> Unit {
    override fun invoke() { vm.confirmSlowCpuAndUse() }
}
