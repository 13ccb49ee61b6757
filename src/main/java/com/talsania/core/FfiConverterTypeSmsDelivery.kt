/*
 * Serializes an SmsDelivery into a ByteBuffer as three strings and rebuilds it from one.
 * allocationSize reports how many bytes write will use, so a caller can size the buffer before
 * writing.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeSmsDelivery: FfiConverterRustBuffer<SmsDelivery> {
    override fun read(buf: ByteBuffer): SmsDelivery {
        // Constructor arguments are positional, so the reads must follow write's order exactly:
        // personName, phone, body.
        return SmsDelivery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SmsDelivery) = (
            FfiConverterString.allocationSize(value.`personName`) +
            FfiConverterString.allocationSize(value.`phone`) +
            FfiConverterString.allocationSize(value.`body`)
    )

    override fun write(value: SmsDelivery, buf: ByteBuffer) {
        FfiConverterString.write(value.`personName`, buf)
        FfiConverterString.write(value.`phone`, buf)
        FfiConverterString.write(value.`body`, buf)
    }
}
