/*
 * Undoes the saved memory on msg, and msg.memoryNote must be non-null.
 */
package com.evlenia.niannian.app

internal class UndoMemoryAction(private val vm: ChatViewModel, private val msg: UiMessage) : () -> Unit {
    override fun invoke() {
        vm.undoMemory(msg.memoryNote!!.memoryId)
    }
}
