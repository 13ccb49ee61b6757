/*
 * Mutable data class grouping credit figures, two nullable millisecond timestamps, an exhausted
 * flag and a list of CreditWindowInfo entries. Being a data class, it compares by value and
 * supports copy().
 */
package com.talsania.core

data class CreditsInfo (
        var rate: kotlin.Long , 
                var balance: kotlin.Long , 
                var gift: kotlin.Long , 
                var giftExpiresAtMs: kotlin.Long? , 
                var remaining: kotlin.Long , 
                var totalLimit: kotlin.Long , 
                var used: kotlin.Long , 
                var source: kotlin.String , 
                var `exhausted`: kotlin.Boolean , 
                var nextResetMs: kotlin.Long? , 
                var windows: List<CreditWindowInfo>
) {
    companion object

}
