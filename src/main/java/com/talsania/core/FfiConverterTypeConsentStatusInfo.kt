/*
 * Serializes a ConsentStatusInfo into a ByteBuffer and back, field by field through per-type
 * converters. read, write and allocationSize all visit the five fields in the same order, so each
 * read picks up exactly the bytes the matching write produced.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeConsentStatusInfo: FfiConverterRustBuffer<ConsentStatusInfo> {
    override fun read(buf: ByteBuffer): ConsentStatusInfo {
        // The two optional strings and the optional Long go through the Optional converters, which
        // take the nullable values as they are instead of needing a placeholder.
        return ConsentStatusInfo(
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ConsentStatusInfo) = (
            FfiConverterBoolean.allocationSize(value.current) +
            FfiConverterString.allocationSize(value.requiredVersion) +
            FfiConverterOptionalString.allocationSize(value.recordedVersion) +
            FfiConverterOptionalLong.allocationSize(value.recordedAtMs) +
            FfiConverterOptionalString.allocationSize(value.recordedChannel)
    )

    override fun write(value: ConsentStatusInfo, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.current, buf)
        FfiConverterString.write(value.requiredVersion, buf)
        FfiConverterOptionalString.write(value.recordedVersion, buf)
        FfiConverterOptionalLong.write(value.recordedAtMs, buf)
        FfiConverterOptionalString.write(value.recordedChannel, buf)
    }
}
