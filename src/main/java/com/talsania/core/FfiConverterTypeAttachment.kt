/*
 * Writes and reads an Attachment as its fields back to back, with no separators: the kind tag,
 * then path, mime and name as length-prefixed strings, then sizeBytes via FfiConverterLong. read
 * relies on write's order to find each field boundary.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAttachment: FfiConverterRustBuffer<Attachment> {
    override fun read(buf: ByteBuffer): Attachment {
        return Attachment(
            kind = FfiConverterTypeAttachmentKind.read(buf),
            path = FfiConverterString.read(buf),
            mime = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
            sizeBytes = FfiConverterLong.read(buf),
        )
    }

    /**
     * The reservation can exceed the bytes actually written, since strings count three bytes per
     * char; a name "a.png" reserves 4 + 15 = 19 bytes.
     */
    override fun allocationSize(value: Attachment) = (
            FfiConverterTypeAttachmentKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.path) +
            FfiConverterString.allocationSize(value.mime) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterLong.allocationSize(value.sizeBytes)
    )

    override fun write(value: Attachment, buf: ByteBuffer) {
        FfiConverterTypeAttachmentKind.write(value.kind, buf)
        FfiConverterString.write(value.path, buf)
        FfiConverterString.write(value.mime, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterLong.write(value.sizeBytes, buf)
    }
}
