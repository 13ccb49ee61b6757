/*
 * Encodes GenerationKind as a one-based Int: write stores ordinal plus 1 and read subtracts 1.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeGenerationKind : FfiConverterRustBuffer<GenerationKind> {
    override fun read(buf: ByteBuffer) = try {
        GenerationKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: GenerationKind) = 4UL

    override fun write(value: GenerationKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
