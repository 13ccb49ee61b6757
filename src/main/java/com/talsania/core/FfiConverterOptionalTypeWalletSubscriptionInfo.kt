/*
 * Lets a WalletSubscriptionInfo that may be absent pass through a buffer: a tag byte of 0 stands
 * for null, and a tag of 1 is followed by the FfiConverterTypeWalletSubscriptionInfo encoding.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeWalletSubscriptionInfo: FfiConverterRustBuffer<WalletSubscriptionInfo?> {
    override fun read(buf: ByteBuffer): WalletSubscriptionInfo? {
        // Reading consumes the tag byte even when it returns null.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeWalletSubscriptionInfo.read(buf)
    }

    override fun allocationSize(value: WalletSubscriptionInfo?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeWalletSubscriptionInfo.allocationSize(value)
        }
    }

    override fun write(value: WalletSubscriptionInfo?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeWalletSubscriptionInfo.write(value, buf)
        }
    }
}
