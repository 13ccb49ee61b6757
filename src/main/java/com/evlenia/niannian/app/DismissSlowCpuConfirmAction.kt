/*
 * Wraps dismissal of the slow-CPU prompt as a reusable no-argument callback object.
 */
package com.evlenia.niannian.app

internal class DismissSlowCpuConfirmAction(
    private val vm: ChatViewModel,
) : () -> Unit {
    override fun invoke() { vm.dismissSlowCpuConfirm() }
}
