package com.talsania.core

/** The two assistants. */
enum class AssistantKind { BUTLER, GENERAL;
    /**
     * The semicolon ends the constants so the companion object can follow.
     */
    companion object
}
