/*
 * Carries a nullable KbInfo as a flag byte, 0 for null and 1 for present, followed by
 * FfiConverterTypeKbInfo's bytes only when the value is not null.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeKbInfo : FfiConverterRustBuffer<KbInfo?> {
    override fun read(buf: ByteBuffer): KbInfo? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeKbInfo.read(buf)
    }

    override fun allocationSize(value: KbInfo?): ULong =
        if (value == null) {
            1UL
        } else {
            // One byte is reserved for the flag on top of the size FfiConverterTypeKbInfo computes
            // for the body.
            1UL + FfiConverterTypeKbInfo.allocationSize(value)
        }

    override fun write(
        value: KbInfo?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeKbInfo.write(value, buf)
        }
    }
}
