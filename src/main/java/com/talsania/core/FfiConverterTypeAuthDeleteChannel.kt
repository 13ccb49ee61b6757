/*
 * Converts AuthDeleteChannel to and from a 4-byte integer: write stores the ordinal plus one, and
 * read subtracts one to index values().
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthDeleteChannel : FfiConverterRustBuffer<AuthDeleteChannel> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 0 becomes index -1, which throws and is caught below.
        AuthDeleteChannel.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AuthDeleteChannel) = 4UL

    override fun write(value: AuthDeleteChannel, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
