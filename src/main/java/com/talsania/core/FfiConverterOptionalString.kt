/*
 * Encodes a nullable String as a flag byte, 0 for null and 1 for present, followed by
 * FfiConverterString's encoding of the text only when present.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalString : FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    override fun allocationSize(value: String?): ULong =
        if (value == null) {
            1UL
        } else {
            // The size is the flag byte plus whatever FfiConverterString reports for this text, so
            // it grows with the string.
            1UL + FfiConverterString.allocationSize(value)
        }

    override fun write(
        value: String?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}
