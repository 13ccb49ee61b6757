/*
 * Callback that undoes an archive using the receipt's fileId.
 */
package com.evlenia.niannian.app

internal class UndoArchiveAction(private val vm: ChatViewModel, private val r: UiArchiveReceipt) : () -> Unit {
    override fun invoke() {
        vm.undoArchive(r.fileId)
    }
}
