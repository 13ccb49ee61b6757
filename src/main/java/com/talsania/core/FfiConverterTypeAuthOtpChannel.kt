/*
 * Converts AuthOtpChannel to and from a 4-byte integer, writing ordinal plus one so a valid value
 * is always at least 1.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthOtpChannel : FfiConverterRustBuffer<AuthOtpChannel> {
    override fun read(buf: ByteBuffer) = try {
        // Integers outside 1 to the constant count are rethrown as a RuntimeException.
        AuthOtpChannel.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AuthOtpChannel) = 4UL

    override fun write(value: AuthOtpChannel, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
