/*
 * Encodes a ModelKind as a 4-byte int equal to its ordinal plus one, and read reverses this and
 * rejects values outside the enum's range.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeModelKind: FfiConverterRustBuffer<ModelKind> {
    override fun read(buf: ByteBuffer) = try {
        ModelKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ModelKind) = 4UL

    override fun write(value: ModelKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
