/*
 * Serializes a TimeSlot as two Longs, startMs then endMs, and reads them back in that order.
 * Nothing here checks that start precedes end, so an inverted slot passes through unchanged.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimeSlot: FfiConverterRustBuffer<TimeSlot> {
    override fun read(buf: ByteBuffer): TimeSlot {
        return TimeSlot(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: TimeSlot) = (
            FfiConverterLong.allocationSize(value.`startMs`) +
            FfiConverterLong.allocationSize(value.`endMs`)
    )

    override fun write(value: TimeSlot, buf: ByteBuffer) {
        FfiConverterLong.write(value.`startMs`, buf)
        FfiConverterLong.write(value.`endMs`, buf)
    }
}
