/*
 * Stores a ScheduleExactness in 4 bytes as its ordinal plus one, so reordering the enum's
 * constants changes what each stored number means.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeScheduleExactness: FfiConverterRustBuffer<ScheduleExactness> {
    override fun read(buf: ByteBuffer) = try {
        // A tag of 0 becomes index -1 and throws.
        ScheduleExactness.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ScheduleExactness) = 4UL

    override fun write(value: ScheduleExactness, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
