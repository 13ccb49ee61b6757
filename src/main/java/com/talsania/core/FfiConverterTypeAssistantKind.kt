/*
 * Encodes AssistantKind as a 4-byte 1-based tag: write puts ordinal + 1, and read subtracts 1 to
 * index values().
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAssistantKind: FfiConverterRustBuffer<AssistantKind> {
    override fun read(buf: ByteBuffer) = try {
        // A tag of 0 or above the count is rethrown as RuntimeException.
        AssistantKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AssistantKind) = 4UL

    override fun write(value: AssistantKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
