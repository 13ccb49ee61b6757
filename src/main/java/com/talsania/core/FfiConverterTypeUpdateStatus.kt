/*
 * Serializes UpdateStatus as eight fields in a fixed order: three Booleans, a Long version code, a
 * String name, a ULong size, a String of notes and a sequence of VersionNoteGroup values.
 * allocationSize adds up the per-field sizes in the same order that write fills them and read
 * consumes them.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeUpdateStatus : FfiConverterRustBuffer<UpdateStatus> {
    /**
     * Arguments map by position to available, forced, shouldPrompt, versionCode, versionName,
     * sizeBytes, notes and versions, as in write. Swapping two of the Boolean reads would silently
     * mix up the flags.
     */
    override fun read(buf: ByteBuffer) = UpdateStatus(
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterULong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeVersionNoteGroup.read(buf),
    )

    override fun allocationSize(value: UpdateStatus) = (
            FfiConverterBoolean.allocationSize(value.available) +
                    FfiConverterBoolean.allocationSize(value.forced) +
                    FfiConverterBoolean.allocationSize(value.shouldPrompt) +
                    FfiConverterLong.allocationSize(value.versionCode) +
                    FfiConverterString.allocationSize(value.versionName) +
                    FfiConverterULong.allocationSize(value.sizeBytes) +
                    FfiConverterString.allocationSize(value.notes) +
                    FfiConverterSequenceTypeVersionNoteGroup.allocationSize(value.versions)
            )

    override fun write(value: UpdateStatus, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.available, buf)
        FfiConverterBoolean.write(value.forced, buf)
        FfiConverterBoolean.write(value.shouldPrompt, buf)
        FfiConverterLong.write(value.versionCode, buf)
        FfiConverterString.write(value.versionName, buf)
        // sizeBytes goes through the unsigned converter, which writes the same 64 bits as a Long.
        // A reader that used FfiConverterLong would see sizes above Long.MAX_VALUE as negative
        // numbers.
        FfiConverterULong.write(value.sizeBytes, buf)
        FfiConverterString.write(value.notes, buf)
        FfiConverterSequenceTypeVersionNoteGroup.write(value.versions, buf)
    }
}
