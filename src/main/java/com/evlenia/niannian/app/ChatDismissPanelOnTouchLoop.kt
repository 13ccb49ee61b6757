/*
 * Suspends forever, setting attachPanelOpen to false after every pointer event.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.dismissPanelOnTouch(attachPanelOpen: MutableState<Boolean>): Unit {
    // The Initial pass sees each event before child elements, and nothing is consumed, so children
    // still handle the touch.
    while (true) {
        // 聊天主区一旦触碰，就立即收起附件面板。
        awaitPointerEvent(PointerEventPass.Initial)
        attachPanelOpen.value = false
    }
}
