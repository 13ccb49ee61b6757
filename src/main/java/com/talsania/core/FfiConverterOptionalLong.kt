/*
 * Encodes a nullable Long as a flag byte, 0 for null and 1 for present, followed by the eight-byte
 * Long only when present, so a present value takes 1 + 8 = 9 bytes.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalLong : FfiConverterRustBuffer<Long?> {
    override fun read(buf: ByteBuffer): Long? {
        // Any nonzero flag byte reads as present, not only 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterLong.read(buf)
    }

    override fun allocationSize(value: Long?): ULong =
        if (value == null) {
            1UL
        } else {
            1UL + FfiConverterLong.allocationSize(value)
        }

    override fun write(
        value: Long?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterLong.write(value, buf)
        }
    }
}
