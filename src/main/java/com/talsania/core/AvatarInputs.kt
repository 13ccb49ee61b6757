package com.talsania.core

/**
 * Everything that can move the avatar, in one value.
 */
data class AvatarInputs(
    var assistant: AssistantKind,
    var recording: Boolean,
    var speaking: Boolean,
    var generating: Boolean,
    var awaitingConfirm: Boolean,
    var unavailable: Boolean,
    var stagePresent: Boolean,
) {
    /**
     * All seven vars feed equals and hashCode, so mutating changes equality.
     */
    companion object
}
