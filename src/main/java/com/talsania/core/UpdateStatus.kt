/*
 * Carries update state as a mutable data class: three flags, a version code and name, an unsigned
 * size, notes and a list of per-version note groups.
 */
package com.talsania.core

data class UpdateStatus (
    var `available`: kotlin.Boolean, 
    var `forced`: kotlin.Boolean, 
    var `shouldPrompt`: kotlin.Boolean, 
    var `versionCode`: kotlin.Long, 
    var `versionName`: kotlin.String, 
    var `sizeBytes`: kotlin.ULong, 
    var `notes`: kotlin.String, 
    var `versions`: List<VersionNoteGroup>
) {
    companion object
}
