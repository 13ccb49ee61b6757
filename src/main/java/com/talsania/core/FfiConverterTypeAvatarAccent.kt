/*
 * Converts AvatarAccent to and from a 4-byte integer equal to its ordinal plus one; read subtracts
 * one and turns an out-of-range value into a RuntimeException.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAvatarAccent : FfiConverterRustBuffer<AvatarAccent> {
    override fun read(buf: ByteBuffer) = try {
        AvatarAccent.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AvatarAccent) = 4UL

    override fun write(value: AvatarAccent, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
