/*
 * Maps AuthAccountDeleteResult to a 4-byte tag equal to ordinal + 1, so reordering the enum
 * changes the wire values.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthAccountDeleteResult: FfiConverterRustBuffer<AuthAccountDeleteResult> {
    override fun read(buf: ByteBuffer) = try {
        // Tags outside 1..count surface as RuntimeException.
        AuthAccountDeleteResult.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AuthAccountDeleteResult) = 4UL

    override fun write(value: AuthAccountDeleteResult, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
