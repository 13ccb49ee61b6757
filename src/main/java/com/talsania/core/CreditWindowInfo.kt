/*
 * Snapshot of a credit window: reset hours, remaining, total limit, used and optional reset time.
 */
package com.talsania.core

data class CreditWindowInfo (
    var resetHours: kotlin.Int, 
    var remaining: kotlin.Long, 
    var totalLimit: kotlin.Long, 
    var used: kotlin.Long, 
    var resetsAtMs: kotlin.Long?
) {
    companion object
}
