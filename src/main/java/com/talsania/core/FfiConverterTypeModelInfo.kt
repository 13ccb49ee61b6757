/*
 * Serializes a ModelInfo record field by field, mixing converters for strings and an unsigned long
 * with the converters for ModelKind and DownloadState, so those nested types are written inline at
 * their position. read, allocationSize and write walk the eight fields in one shared order, so any
 * change to the field list must be made in all three.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeModelInfo: FfiConverterRustBuffer<ModelInfo> {
    override fun read(buf: ByteBuffer): ModelInfo {
        // Four strings follow one another and are told apart only by position, so swapping two of
        // them here would quietly mix up name, displayName, blurb and quant.
        return ModelInfo(
            FfiConverterString.read(buf),
            FfiConverterTypeModelKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterTypeDownloadState.read(buf),
        )
    }

    override fun allocationSize(value: ModelInfo) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterTypeModelKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.displayName) +
            FfiConverterString.allocationSize(value.blurb) +
            FfiConverterString.allocationSize(value.quant) +
            FfiConverterULong.allocationSize(value.sizeBytes) +
            FfiConverterTypeDownloadState.allocationSize(value.state)
    )

    override fun write(value: ModelInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterTypeModelKind.write(value.kind, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.displayName, buf)
        FfiConverterString.write(value.blurb, buf)
        FfiConverterString.write(value.quant, buf)
        FfiConverterULong.write(value.sizeBytes, buf)
        FfiConverterTypeDownloadState.write(value.state, buf)
    }
}
