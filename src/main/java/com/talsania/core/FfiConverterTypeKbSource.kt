/*
 * Reads and writes KbSource as fileId, displayName, an optional page and snippet, in the same
 * fixed order across all three methods.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeKbSource: FfiConverterRustBuffer<KbSource> {
    override fun read(buf: ByteBuffer): KbSource {
        return KbSource(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: KbSource) = (
            FfiConverterLong.allocationSize(value.`fileId`) +
            FfiConverterString.allocationSize(value.`displayName`) +
            FfiConverterOptionalLong.allocationSize(value.`page`) +
            FfiConverterString.allocationSize(value.`snippet`)
    )

    override fun write(value: KbSource, buf: ByteBuffer) {
        FfiConverterLong.write(value.`fileId`, buf)
        FfiConverterString.write(value.`displayName`, buf)
        // page goes through the optional converter rather than FfiConverterLong because it may be
        // null.
        FfiConverterOptionalLong.write(value.`page`, buf)
        FfiConverterString.write(value.`snippet`, buf)
    }
}
