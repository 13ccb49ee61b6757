/*
 * Mutable record of unsigned token counts and unsigned long timings, plus a stopped flag and a
 * text string.
 */
package com.talsania.core

data class LocalLlmBench(
    var promptTokens: kotlin.UInt, 
    var reusedTokens: kotlin.UInt, 
    var prefillTokens: kotlin.UInt, 
    var prefillMs: kotlin.ULong, 
    var decodeTokens: kotlin.UInt, 
    var decodeMs: kotlin.ULong, 
    var totalMs: kotlin.ULong, 
    var stopped: kotlin.Boolean, 
    var text: kotlin.String
) {
    companion object
}
