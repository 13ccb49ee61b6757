package com.talsania.core

/**
 * One generation turn that is currently streaming.
 */
data class ActiveGeneration(
    /** The chat the turn belongs to. */
    var sessionId: String,
    var kind: GenerationKind,
    /** Text streamed so far. */
    var streamed: String,
) {
    /**
     * Mutable fields in a data class change hashCode as text streams, so don't use it as a map
     * key.
     */
    companion object
}
