/*
 * Turns stickToBottom on whenever true is emitted. False emissions leave the flag as it is, so
 * this collector never clears it.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class StickToBottomCollector(private val stickToBottom: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) stickToBottom.value = true
    }
}
