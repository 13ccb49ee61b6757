/*
 * Mutable record of an enabled flag, base URL, model and API key.
 */
package com.talsania.core

data class LlmProfile(
    var enabled: Boolean, 
    var baseUrl: kotlin.String, 
    var model: kotlin.String, 
    var apiKey: kotlin.String
) {
    companion object
}
