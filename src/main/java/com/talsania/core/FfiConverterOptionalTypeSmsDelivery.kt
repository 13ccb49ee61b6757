/*
 * Wraps FfiConverterTypeSmsDelivery so a nullable SmsDelivery can cross the buffer: write puts tag
 * 0 for null, or tag 1 and then the value, and read reverses it.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeSmsDelivery: FfiConverterRustBuffer<SmsDelivery?> {
    override fun read(buf: ByteBuffer): SmsDelivery? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSmsDelivery.read(buf)
    }

    /**
     * The tag byte is counted in both cases, so null costs exactly 1 byte.
     */
    override fun allocationSize(value: SmsDelivery?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeSmsDelivery.allocationSize(value)
        }
    }

    override fun write(value: SmsDelivery?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSmsDelivery.write(value, buf)
        }
    }
}
