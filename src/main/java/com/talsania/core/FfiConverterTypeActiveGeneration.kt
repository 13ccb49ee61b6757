/*
 * Converts an ActiveGeneration record to and from a byte buffer by chaining field converters in a
 * fixed order: sessionId, kind, then streamed. read must consume the fields in exactly the order
 * write emits them.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeActiveGeneration: FfiConverterRustBuffer<ActiveGeneration> {
    override fun read(buf: ByteBuffer): ActiveGeneration {
        return ActiveGeneration(
            sessionId = FfiConverterString.read(buf),
            kind = FfiConverterTypeGenerationKind.read(buf),
            streamed = FfiConverterString.read(buf),
        )
    }

    /**
     * Sums the per-field sizes; each string counts 4 bytes plus three per char, which is an upper
     * bound.
     */
    override fun allocationSize(value: ActiveGeneration) = (
            FfiConverterString.allocationSize(value.sessionId) +
            FfiConverterTypeGenerationKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.streamed)
    )

    override fun write(value: ActiveGeneration, buf: ByteBuffer) {
        FfiConverterString.write(value.sessionId, buf)
        FfiConverterTypeGenerationKind.write(value.kind, buf)
        FfiConverterString.write(value.streamed, buf)
    }
}
