/*
 * Maps ScheduleClock to a 4-byte int of ordinal plus one. Reading 0, or a number past the last
 * constant, gives an out-of-range index and a RuntimeException.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeScheduleClock: FfiConverterRustBuffer<ScheduleClock> {
    override fun read(buf: ByteBuffer) = try {
        ScheduleClock.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ScheduleClock) = 4UL

    override fun write(value: ScheduleClock, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
