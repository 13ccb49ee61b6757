/*
 * Moves an LlmProbeResult through the buffer as the ok flag, the message string and the models
 * list of strings. Reading, sizing and writing all use that order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeLlmProbeResult: FfiConverterRustBuffer<LlmProbeResult> {
    override fun read(buf: ByteBuffer): LlmProbeResult {
        // Constructor arguments are positional, so the read order is what maps each decoded value
        // to ok, message and models.
        return LlmProbeResult(
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: LlmProbeResult) = (
            FfiConverterBoolean.allocationSize(value.`ok`) +
            FfiConverterString.allocationSize(value.`message`) +
            FfiConverterSequenceString.allocationSize(value.`models`)
    )

    override fun write(value: LlmProbeResult, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`ok`, buf)
        FfiConverterString.write(value.`message`, buf)
        FfiConverterSequenceString.write(value.`models`, buf)
    }
}
