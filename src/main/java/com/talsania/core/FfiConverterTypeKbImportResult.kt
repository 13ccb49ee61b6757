/*
 * Encodes a KbImportResult as fileId followed by the deduped flag, and decodes it in that same
 * order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeKbImportResult: FfiConverterRustBuffer<KbImportResult> {
    override fun read(buf: ByteBuffer): KbImportResult {
        return KbImportResult(
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: KbImportResult) = (
            FfiConverterLong.allocationSize(value.`fileId`) +
            FfiConverterBoolean.allocationSize(value.`deduped`)
    )

    /**
     * Field order here must match read and allocationSize, since the buffer holds only raw values
     * and position alone tells them apart.
     */
    override fun write(value: KbImportResult, buf: ByteBuffer) {
        FfiConverterLong.write(value.`fileId`, buf)
        FfiConverterBoolean.write(value.`deduped`, buf)
    }
}
