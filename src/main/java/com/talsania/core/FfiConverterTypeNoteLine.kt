/*
 * Serializes a NoteLine as its NoteKind, a fixed 4-byte int, followed by its text string, with
 * read and allocationSize keeping the same two-field order as write.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoteLine: FfiConverterRustBuffer<NoteLine> {
    override fun read(buf: ByteBuffer): NoteLine {
        return NoteLine(
            FfiConverterTypeNoteKind.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: NoteLine) = (
            FfiConverterTypeNoteKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.text)
    )

    override fun write(value: NoteLine, buf: ByteBuffer) {
        FfiConverterTypeNoteKind.write(value.kind, buf)
        FfiConverterString.write(value.text, buf)
    }
}
