/*
 * Converts a KbFolderScanResult to and from a flat ByteBuffer by handing each field to its own
 * converter in a fixed order. The order is the ingest entry sequence, then missing, dropped and
 * retried as longs, then the treeUnavailable flag. read, allocationSize and write must keep that
 * same order, because the buffer carries no field names and a swap would misread every later
 * field.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeKbFolderScanResult: FfiConverterRustBuffer<KbFolderScanResult> {
    override fun read(buf: ByteBuffer): KbFolderScanResult {
        return KbFolderScanResult(
            FfiConverterSequenceTypeKbFolderEntry.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: KbFolderScanResult) = (
            FfiConverterSequenceTypeKbFolderEntry.allocationSize(value.`ingest`) +
            FfiConverterLong.allocationSize(value.`missing`) +
            FfiConverterLong.allocationSize(value.`dropped`) +
            FfiConverterLong.allocationSize(value.`retried`) +
            FfiConverterBoolean.allocationSize(value.`treeUnavailable`)
    )

    override fun write(value: KbFolderScanResult, buf: ByteBuffer) {
        FfiConverterSequenceTypeKbFolderEntry.write(value.`ingest`, buf)
        FfiConverterLong.write(value.`missing`, buf)
        FfiConverterLong.write(value.`dropped`, buf)
        FfiConverterLong.write(value.`retried`, buf)
        FfiConverterBoolean.write(value.`treeUnavailable`, buf)
    }
}
