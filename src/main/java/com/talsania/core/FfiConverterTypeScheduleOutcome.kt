/*
 * Encodes a ScheduleOutcome as a 4-byte int, ordinal plus one. With three constants, for example,
 * only 1 to 3 read back, and anything else is rethrown as a RuntimeException.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeScheduleOutcome: FfiConverterRustBuffer<ScheduleOutcome> {
    override fun read(buf: ByteBuffer) = try {
        ScheduleOutcome.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ScheduleOutcome) = 4UL

    override fun write(value: ScheduleOutcome, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
