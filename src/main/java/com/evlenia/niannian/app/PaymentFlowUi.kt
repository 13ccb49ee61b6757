/*
 * Holds one order's payment state for the UI, and cashierOpened starts as false.
 */
package com.evlenia.niannian.app

/** UI 侧支付流态。 */
data class PaymentFlowUi(
    val orderId: String,
    val amountCents: Long,
    val forPlan: Boolean,
    val payUrl: String?,
    val phase: String,            // PAY_WAITING / PAY_PAID / PAY_CLOSED / PAY_TIMEOUT
    val cashierOpened: Boolean = false,
) {
    /**
     * phase is a plain string compared against these values, so any other string matches none of
     * them.
     */
    companion object {
        const val PAY_WAITING = "waiting"
        const val PAY_PAID = "paid"
        const val PAY_CLOSED = "closed"
        const val PAY_TIMEOUT = "timeout"
    }
}
