/*
 * Marks the workbench suggestion at index as sent, then passes msg's card to onHandoffToWorkbench.
 * msg must carry a workbenchSuggestCard, because the !! throws on null.
 */
package com.evlenia.niannian.app

internal class MarkWorkbenchSuggestSentAction(
    private val vm: ChatViewModel,
    private val index: Int,
    private val onHandoffToWorkbench: (WorkbenchSuggestInfo) -> Unit,
    private val msg: UiMessage
) : () -> Unit {
    override fun invoke() {
        vm.markWorkbenchSuggestSent(index)
        onHandoffToWorkbench(msg.workbenchSuggestCard!!)
    }
}
