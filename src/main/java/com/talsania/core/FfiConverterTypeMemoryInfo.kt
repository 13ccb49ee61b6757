/*
 * Moves a MemoryInfo record across the native boundary as a long id, three strings, a long
 * timestamp and an optional session id, in that order. allocationSize adds up the per-field sizes
 * from the same converters that write uses, and read rebuilds the record by taking the fields in
 * the same sequence.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeMemoryInfo: FfiConverterRustBuffer<MemoryInfo> {
    override fun read(buf: ByteBuffer): MemoryInfo {
        // The three strings in a row are told apart only by position: content, then kind, then
        // source.
        return MemoryInfo(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: MemoryInfo) = (
            FfiConverterLong.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.content) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.source) +
            FfiConverterLong.allocationSize(value.createdAt) +
            FfiConverterOptionalString.allocationSize(value.sessionId)
    )

    override fun write(value: MemoryInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.id, buf)
        FfiConverterString.write(value.content, buf)
        FfiConverterString.write(value.kind, buf)
        FfiConverterString.write(value.source, buf)
        FfiConverterLong.write(value.createdAt, buf)
        FfiConverterOptionalString.write(value.sessionId, buf)
    }
}
