/*
 * Reads and writes an optional SmsNotifyInfo as a tag byte plus, only when the tag is 1, the
 * payload handled by FfiConverterTypeSmsNotifyInfo.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeSmsNotifyInfo: FfiConverterRustBuffer<SmsNotifyInfo?> {
    override fun read(buf: ByteBuffer): SmsNotifyInfo? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSmsNotifyInfo.read(buf)
    }

    override fun allocationSize(value: SmsNotifyInfo?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeSmsNotifyInfo.allocationSize(value)
        }
    }

    /**
     * The tag must be written before the payload, because read consumes it first to decide whether
     * to go on.
     */
    override fun write(value: SmsNotifyInfo?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSmsNotifyInfo.write(value, buf)
        }
    }
}
