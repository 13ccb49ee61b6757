/*
 * No-argument callback that dismisses the workbench suggestion at a fixed index.
 */
package com.evlenia.niannian.app

internal class DismissWorkbenchSuggestAction(private val vm: ChatViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        vm.dismissWorkbenchSuggest(index)
    }
}
