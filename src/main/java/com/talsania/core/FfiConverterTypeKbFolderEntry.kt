/*
 * Converts KbFolderEntry to and from a ByteBuffer as uri, displayName, mime, sizeBytes and mtime.
 * The three leading fields share the String converter, so swapping any two of them in read or
 * write would still compile and run, exchanging their values instead.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeKbFolderEntry : FfiConverterRustBuffer<KbFolderEntry> {
    override fun read(buf: ByteBuffer): KbFolderEntry = KbFolderEntry(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
    )

    /**
     * Must name exactly the fields that write emits, or a buffer sized from this total will not
     * match what write puts into it.
     */
    override fun allocationSize(value: KbFolderEntry) = (
            FfiConverterString.allocationSize(value.`uri`) +
            FfiConverterString.allocationSize(value.`displayName`) +
            FfiConverterString.allocationSize(value.`mime`) +
            FfiConverterLong.allocationSize(value.`sizeBytes`) +
            FfiConverterLong.allocationSize(value.`mtime`)
    )

    override fun write(value: KbFolderEntry, buf: ByteBuffer) {
        FfiConverterString.write(value.`uri`, buf)
        FfiConverterString.write(value.`displayName`, buf)
        FfiConverterString.write(value.`mime`, buf)
        FfiConverterLong.write(value.`sizeBytes`, buf)
        FfiConverterLong.write(value.`mtime`, buf)
    }
}
