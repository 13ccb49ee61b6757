/*
 * Converts KbFileInfo, a fourteen-field record, to and from a ByteBuffer. read rebuilds it
 * positionally, allocationSize adds up each field's size, and write emits the fields in the same
 * sequence. The three lists must stay in lockstep with each other and with whatever decodes the
 * buffer, because no field names are stored.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeKbFileInfo : FfiConverterRustBuffer<KbFileInfo> {
    /**
     * Long and String fields come in runs (id and kbId; displayName, uri and mime; createdAt and
     * updatedAt), so reordering within a run compiles and runs but silently mislabels values.
     */
    override fun read(buf: ByteBuffer): KbFileInfo = KbFileInfo(
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterOptionalLong.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterOptionalString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterSequenceString.read(buf),
    )

    /**
     * Sums one term per field. A field added to read and write but not here would leave the
     * allocated buffer too small for write.
     */
    override fun allocationSize(value: KbFileInfo) = (
            FfiConverterLong.allocationSize(value.`id`) +
            FfiConverterLong.allocationSize(value.`kbId`) +
            FfiConverterString.allocationSize(value.`displayName`) +
            FfiConverterString.allocationSize(value.`uri`) +
            FfiConverterString.allocationSize(value.`mime`) +
            FfiConverterLong.allocationSize(value.`sizeBytes`) +
            FfiConverterString.allocationSize(value.`contentHash`) +
            FfiConverterOptionalLong.allocationSize(value.`pageCount`) +
            FfiConverterOptionalString.allocationSize(value.`category`) +
            FfiConverterOptionalString.allocationSize(value.`summary`) +
            FfiConverterString.allocationSize(value.`indexStatus`) +
            FfiConverterLong.allocationSize(value.`createdAt`) +
            FfiConverterLong.allocationSize(value.`updatedAt`) +
            FfiConverterSequenceString.allocationSize(value.`tags`)
    )

    override fun write(value: KbFileInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.`id`, buf)
        FfiConverterLong.write(value.`kbId`, buf)
        FfiConverterString.write(value.`displayName`, buf)
        FfiConverterString.write(value.`uri`, buf)
        FfiConverterString.write(value.`mime`, buf)
        FfiConverterLong.write(value.`sizeBytes`, buf)
        FfiConverterString.write(value.`contentHash`, buf)
        FfiConverterOptionalLong.write(value.`pageCount`, buf)
        FfiConverterOptionalString.write(value.`category`, buf)
        FfiConverterOptionalString.write(value.`summary`, buf)
        FfiConverterString.write(value.`indexStatus`, buf)
        FfiConverterLong.write(value.`createdAt`, buf)
        FfiConverterLong.write(value.`updatedAt`, buf)
        // tags, a list of strings, is written last and so ends the encoded record.
        FfiConverterSequenceString.write(value.`tags`, buf)
    }
}
