/*
 * Mutable record of a success flag, a message and model names.
 */
package com.talsania.core

data class LlmProbeResult(
    var ok: Boolean, 
    var message: kotlin.String, 
    var models: List<kotlin.String>
) {
    companion object
}
