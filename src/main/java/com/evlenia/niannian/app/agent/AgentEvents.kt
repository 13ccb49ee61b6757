package com.evlenia.niannian.app.agent

import com.talsania.core.AppEvent
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Process-lifetime bus of engine [AppEvent]s.
 *
 * Emits use [MutableSharedFlow.tryEmit], so the caller never suspends.
 */
object AgentEvents {
    val flow = MutableSharedFlow<AppEvent>(replay = 0, extraBufferCapacity = 256)
    fun tryEmit(e: AppEvent) {
        // The result is ignored. With no subscriber, or with all 256 buffer slots full, the event
        // is dropped.
        flow.tryEmit(e)
    }
}
