/*
 * Maps each NoteKind to a 4-byte int, its ordinal plus one, and back, so reordering the enum
 * constants changes the numbers they map to.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoteKind: FfiConverterRustBuffer<NoteKind> {
    override fun read(buf: ByteBuffer) = try {
        NoteKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: NoteKind) = 4UL

    override fun write(value: NoteKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
