/*
 * Turns a PaymentOrderInfo into bytes in a ByteBuffer and back, as four fields in a fixed order.
 * payUrl may be null, and it goes through the optional-string converter so that a missing URL
 * comes back as null.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypePaymentOrderInfo: FfiConverterRustBuffer<PaymentOrderInfo> {
    override fun read(buf: ByteBuffer): PaymentOrderInfo {
        // The two plain strings, id and status, come first. A read that is out of step with write
        // would swap them without raising an error.
        return PaymentOrderInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: PaymentOrderInfo) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.status) +
            FfiConverterOptionalString.allocationSize(value.payUrl) +
            FfiConverterLong.allocationSize(value.amountCnyCents)
    )

    /**
     * The field order here has to match the positional order used in read.
     */
    override fun write(value: PaymentOrderInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.status, buf)
        FfiConverterOptionalString.write(value.payUrl, buf)
        FfiConverterLong.write(value.amountCnyCents, buf)
    }
}
