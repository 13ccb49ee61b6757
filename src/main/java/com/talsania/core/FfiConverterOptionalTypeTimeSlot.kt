/*
 * Gives TimeSlot? a buffer form: one tag byte, then the TimeSlot bytes from
 * FfiConverterTypeTimeSlot only if a value exists.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTimeSlot: FfiConverterRustBuffer<TimeSlot?> {
    override fun read(buf: ByteBuffer): TimeSlot? {
        // A nonzero tag of any value, not just 1, leads to reading a TimeSlot.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTimeSlot.read(buf)
    }

    override fun allocationSize(value: TimeSlot?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeTimeSlot.allocationSize(value)
        }
    }

    override fun write(value: TimeSlot?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTimeSlot.write(value, buf)
        }
    }
}
