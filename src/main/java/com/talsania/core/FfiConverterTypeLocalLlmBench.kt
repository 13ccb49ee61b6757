/*
 * Converts a LocalLlmBench record to and from a ByteBuffer by handing each of its nine fields, in
 * a fixed order, to the converters for unsigned ints, unsigned longs, a boolean and a string.
 * read, write and allocationSize walk the fields in the same sequence, so all three must be edited
 * together whenever a field is added, removed or reordered.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeLocalLlmBench: FfiConverterRustBuffer<LocalLlmBench> {
    override fun read(buf: ByteBuffer): LocalLlmBench {
        // The arguments are positional, and each read takes bytes from the buffer's current
        // position, so this order must match the write order below exactly.
        return LocalLlmBench(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: LocalLlmBench) = (
            FfiConverterUInt.allocationSize(value.promptTokens) +
            FfiConverterUInt.allocationSize(value.reusedTokens) +
            FfiConverterUInt.allocationSize(value.prefillTokens) +
            FfiConverterULong.allocationSize(value.prefillMs) +
            FfiConverterUInt.allocationSize(value.decodeTokens) +
            FfiConverterULong.allocationSize(value.decodeMs) +
            FfiConverterULong.allocationSize(value.totalMs) +
            FfiConverterBoolean.allocationSize(value.stopped) +
            FfiConverterString.allocationSize(value.text)
    )

    override fun write(value: LocalLlmBench, buf: ByteBuffer) {
        FfiConverterUInt.write(value.promptTokens, buf)
        FfiConverterUInt.write(value.reusedTokens, buf)
        FfiConverterUInt.write(value.prefillTokens, buf)
        FfiConverterULong.write(value.prefillMs, buf)
        FfiConverterUInt.write(value.decodeTokens, buf)
        FfiConverterULong.write(value.decodeMs, buf)
        FfiConverterULong.write(value.totalMs, buf)
        FfiConverterBoolean.write(value.stopped, buf)
        FfiConverterString.write(value.text, buf)
    }
}
