/*
 * Reports whether consent is current against the required version, with optional recorded version,
 * time and channel.
 */
package com.talsania.core

data class ConsentStatusInfo (
    var current: kotlin.Boolean, 
    var requiredVersion: kotlin.String, 
    var recordedVersion: kotlin.String?, 
    var recordedAtMs: kotlin.Long?, 
    var recordedChannel: kotlin.String?
) {
    companion object
}
