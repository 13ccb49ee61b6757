/*
 * Converts a nullable KbFileInfo to and from a flag byte, 0 for null and 1 for present, plus
 * FfiConverterTypeKbFileInfo's encoding when a value is present.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeKbFileInfo : FfiConverterRustBuffer<KbFileInfo?> {
    override fun read(buf: ByteBuffer): KbFileInfo? {
        // Only a zero byte means null; any nonzero flag leads to decoding the body.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeKbFileInfo.read(buf)
    }

    override fun allocationSize(value: KbFileInfo?): ULong =
        if (value == null) {
            1UL
        } else {
            1UL + FfiConverterTypeKbFileInfo.allocationSize(value)
        }

    override fun write(
        value: KbFileInfo?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeKbFileInfo.write(value, buf)
        }
    }
}
