/*
 * Converts WalletSubscriptionInfo as planName, then an optional planId, then expiresAtMs. read,
 * allocationSize and write all use this order.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeWalletSubscriptionInfo : FfiConverterRustBuffer<WalletSubscriptionInfo> {
    /**
     * The reads must stay in write order. The middle field uses the optional-string converter,
     * unlike planName.
     */
    override fun read(buf: ByteBuffer) = WalletSubscriptionInfo(
        FfiConverterString.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterLong.read(buf),
    )

    override fun allocationSize(value: WalletSubscriptionInfo) = (
            FfiConverterString.allocationSize(value.planName) +
                    FfiConverterOptionalString.allocationSize(value.planId) +
                    FfiConverterLong.allocationSize(value.expiresAtMs)
            )

    override fun write(value: WalletSubscriptionInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.planName, buf)
        FfiConverterOptionalString.write(value.planId, buf)
        FfiConverterLong.write(value.expiresAtMs, buf)
    }
}
