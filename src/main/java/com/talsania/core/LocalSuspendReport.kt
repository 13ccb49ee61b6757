/*
 * Mutable record: an optional turnSession plus turnOnDevice and settled flags.
 */
package com.talsania.core

data class LocalSuspendReport(
    var turnSession: kotlin.String?, 
    var turnOnDevice: kotlin.Boolean, 
    var settled: kotlin.Boolean
) {
    companion object
}
