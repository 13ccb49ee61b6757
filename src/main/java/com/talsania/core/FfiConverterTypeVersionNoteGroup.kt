/*
 * Converts VersionNoteGroup as a Long version code, two Strings for versionName and date, and then
 * a sequence of NoteLine values. read, allocationSize and write list the fields in the same order,
 * and the byte layout depends on that order.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeVersionNoteGroup : FfiConverterRustBuffer<VersionNoteGroup> {
    override fun read(buf: ByteBuffer) = VersionNoteGroup(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeNoteLine.read(buf),
    )

    override fun allocationSize(value: VersionNoteGroup) = (
            FfiConverterLong.allocationSize(value.versionCode) +
                    FfiConverterString.allocationSize(value.versionName) +
                    FfiConverterString.allocationSize(value.date) +
                    FfiConverterSequenceTypeNoteLine.allocationSize(value.lines)
            )

    override fun write(value: VersionNoteGroup, buf: ByteBuffer) {
        FfiConverterLong.write(value.versionCode, buf)
        FfiConverterString.write(value.versionName, buf)
        // date is carried as a plain String, so this converter does not check its format.
        FfiConverterString.write(value.date, buf)
        FfiConverterSequenceTypeNoteLine.write(value.lines, buf)
    }
}
