/*
 * Encodes an optional ConsentStatusInfo in a RustBuffer as a one-byte tag, 0 for null and 1 for
 * present, followed by the value's own encoding only when present.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeConsentStatusInfo : FfiConverterRustBuffer<ConsentStatusInfo?> {
    override fun read(buf: ByteBuffer): ConsentStatusInfo? {
        // Any nonzero tag is read as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeConsentStatusInfo.read(buf)
    }

    override fun allocationSize(value: ConsentStatusInfo?): ULong =
        if (value == null) {
            1UL
        } else {
            // The tag byte plus the value converter's reservation.
            1UL + FfiConverterTypeConsentStatusInfo.allocationSize(value)
        }

    override fun write(
        value: ConsentStatusInfo?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeConsentStatusInfo.write(value, buf)
        }
    }
}
