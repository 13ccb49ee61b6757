package com.talsania.core

/** One model the setup will install (or is already on the device). */
data class OnboardingModel(
    var id: String,
    var kind: ModelKind,
    var name: String,
    var displayName: String,
    var blurb: String,
    var sizeBytes: ULong,
    var ready: Boolean,
) {
    /**
     * ready is var and part of equals/hashCode, so flipping it changes equality.
     */
    companion object
}
