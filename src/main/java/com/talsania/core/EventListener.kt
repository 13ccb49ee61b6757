package com.talsania.core

/**
 * Receives the core's events, registered through [ChatCoreInterface.subscribe].
 */
interface EventListener {
    fun onEvent(event: AppEvent)

    companion object
}
