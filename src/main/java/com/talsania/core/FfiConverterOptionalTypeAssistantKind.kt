/*
 * Reads and writes a nullable AssistantKind as one flag byte, 0 for null and 1 for present,
 * followed by FfiConverterTypeAssistantKind's bytes only when the value exists.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeAssistantKind : FfiConverterRustBuffer<AssistantKind?> {
    override fun read(buf: ByteBuffer): AssistantKind? {
        // A zero flag ends the read here; any other byte value is treated as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeAssistantKind.read(buf)
    }

    override fun allocationSize(value: AssistantKind?): ULong =
        if (value == null) {
            1UL
        } else {
            1UL + FfiConverterTypeAssistantKind.allocationSize(value)
        }

    override fun write(
        value: AssistantKind?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeAssistantKind.write(value, buf)
        }
    }
}
