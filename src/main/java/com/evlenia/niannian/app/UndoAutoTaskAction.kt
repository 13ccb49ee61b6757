/*
 * Undoes the auto-created task on msg, and msg.taskCard must be non-null.
 */
package com.evlenia.niannian.app

internal class UndoAutoTaskAction(private val vm: ChatViewModel, private val msg: UiMessage) : () -> Unit {
    override fun invoke() {
        vm.undoAutoTask(msg.taskCard!!.taskId)
    }
}
