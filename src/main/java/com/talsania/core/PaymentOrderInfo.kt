/*
 * Mutable record of a payment order, with its amount held in CNY cents.
 */
package com.talsania.core

data class PaymentOrderInfo(
    var id: String,
    var status: String,
    var payUrl: String?,
    var amountCnyCents: Long,
) {
    companion object
}
