/*
 * Callback that passes a Kb source id to openKbSourceActions on the view model.
 */
package com.evlenia.niannian.app

internal class OpenKbSourceRef(private val vm: ChatViewModel) : (Long) -> Unit {
    override fun invoke(id: Long) {
        vm.openKbSourceActions(id)
    }
}
