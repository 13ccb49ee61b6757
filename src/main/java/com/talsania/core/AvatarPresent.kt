package com.talsania.core

/**
 * What the bar and the stage have to show, plus the stage accent.
 *
 * The two poses can differ.
 */
data class AvatarPresent(
    var bar: AvatarPose,
    var stage: AvatarPose,
    var stageAccent: AvatarAccent,
) {
    /**
     * Vars feed equals and hashCode; mutating one inside a hash set breaks lookup.
     */
    companion object
}
