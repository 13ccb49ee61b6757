/*
 * Converts LlmProfile to and from the buffer as the enabled flag followed by three strings:
 * baseUrl, model and apiKey.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeLlmProfile: FfiConverterRustBuffer<LlmProfile> {
    override fun read(buf: ByteBuffer): LlmProfile {
        return LlmProfile(
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: LlmProfile) = (
            FfiConverterBoolean.allocationSize(value.`enabled`) +
            FfiConverterString.allocationSize(value.`baseUrl`) +
            FfiConverterString.allocationSize(value.`model`) +
            FfiConverterString.allocationSize(value.`apiKey`)
    )

    /**
     * The three strings look the same in the buffer, so write, read and allocationSize must list
     * them in one order. Otherwise baseUrl, model and apiKey get swapped on decode.
     */
    override fun write(value: LlmProfile, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`enabled`, buf)
        FfiConverterString.write(value.`baseUrl`, buf)
        FfiConverterString.write(value.`model`, buf)
        FfiConverterString.write(value.`apiKey`, buf)
    }
}
