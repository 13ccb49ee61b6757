/*
 * Converts KbFolderInfo to and from a ByteBuffer as eight positional fields: two Longs, two
 * Strings, two Booleans, an optional Long and a final Long. read, allocationSize and write walk
 * this list in one order. The record is decoded in sequence without field names, so a skipped or
 * extra field shifts every later one.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeKbFolderInfo : FfiConverterRustBuffer<KbFolderInfo> {
    /**
     * lastScanAt is the only nullable field and goes through the optional converter; createdAt
     * after it is always present.
     */
    override fun read(buf: ByteBuffer): KbFolderInfo = KbFolderInfo(
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterOptionalLong.read(buf),
        FfiConverterLong.read(buf),
    )

    override fun allocationSize(value: KbFolderInfo) = (
            FfiConverterLong.allocationSize(value.`id`) +
            FfiConverterLong.allocationSize(value.`kbId`) +
            FfiConverterString.allocationSize(value.`treeUri`) +
            FfiConverterString.allocationSize(value.`displayName`) +
            FfiConverterBoolean.allocationSize(value.`enabled`) +
            FfiConverterBoolean.allocationSize(value.`syncImages`) +
            FfiConverterOptionalLong.allocationSize(value.`lastScanAt`) +
            FfiConverterLong.allocationSize(value.`createdAt`)
    )

    override fun write(value: KbFolderInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.`id`, buf)
        FfiConverterLong.write(value.`kbId`, buf)
        FfiConverterString.write(value.`treeUri`, buf)
        FfiConverterString.write(value.`displayName`, buf)
        FfiConverterBoolean.write(value.`enabled`, buf)
        FfiConverterBoolean.write(value.`syncImages`, buf)
        FfiConverterOptionalLong.write(value.`lastScanAt`, buf)
        FfiConverterLong.write(value.`createdAt`, buf)
    }
}
