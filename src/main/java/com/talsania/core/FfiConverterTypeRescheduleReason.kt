/*
 * Encodes a RescheduleReason as a 4-byte int equal to its ordinal plus one. The first constant is
 * written as 1, so 0 never names a value.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeRescheduleReason: FfiConverterRustBuffer<RescheduleReason> {
    override fun read(buf: ByteBuffer) = try {
        RescheduleReason.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: RescheduleReason) = 4UL

    override fun write(value: RescheduleReason, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
