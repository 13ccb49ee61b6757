/*
 * Pointer-input handler that gives the shared attachPanelOpen flag to the endless
 * dismissPanelOnTouch loop.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ChatDismissPanelOnTouchHandler(
    private val attachPanelOpen: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Never returns normally; it stops only when the pointer input coroutine is cancelled.
            dismissPanelOnTouch(attachPanelOpen)
        }
    }
}
