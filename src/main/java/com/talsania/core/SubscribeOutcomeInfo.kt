/*
 * Sealed two-case result: Claimed carries a plan name, Order wraps a PaymentOrderInfo, so a when
 * over it can be exhaustive.
 */
package com.talsania.core

public sealed class SubscribeOutcomeInfo {
    public data class Claimed(
        public val planName: String
    ) : SubscribeOutcomeInfo() {
        public companion object
    }

    public data class Order(
        public val `order`: PaymentOrderInfo
    ) : SubscribeOutcomeInfo() {
        public companion object
    }

    public companion object
}
