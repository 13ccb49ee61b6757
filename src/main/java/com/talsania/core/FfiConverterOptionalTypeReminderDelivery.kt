/*
 * Encodes a nullable ReminderDelivery as a one-byte presence tag followed, when present, by the
 * bytes FfiConverterTypeReminderDelivery produces; read, allocationSize and write must stay in
 * step on that layout.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeReminderDelivery: FfiConverterRustBuffer<ReminderDelivery?> {
    override fun read(buf: ByteBuffer): ReminderDelivery? {
        // Only a zero tag means null; any other byte value is read as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReminderDelivery.read(buf)
    }

    override fun allocationSize(value: ReminderDelivery?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeReminderDelivery.allocationSize(value)
        }
    }

    override fun write(value: ReminderDelivery?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeReminderDelivery.write(value, buf)
        }
    }
}
