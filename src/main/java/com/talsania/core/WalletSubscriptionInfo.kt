/*
 * Holds a plan name, a planId that may be null, and expiresAtMs as a Long.
 */
package com.talsania.core

data class WalletSubscriptionInfo (
    var `planName`: kotlin.String, 
    var `planId`: kotlin.String?, 
    var `expiresAtMs`: kotlin.Long
) {
    companion object
}
