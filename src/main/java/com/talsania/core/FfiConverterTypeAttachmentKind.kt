/*
 * Encodes AttachmentKind as a 4-byte tag, ordinal + 1, and decodes it by indexing values() with
 * tag - 1.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAttachmentKind: FfiConverterRustBuffer<AttachmentKind> {
    override fun read(buf: ByteBuffer) = try {
        // Tag 1 gives values()[0]; tag 0 or an overly large tag throws RuntimeException.
        AttachmentKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AttachmentKind) = 4UL

    override fun write(value: AttachmentKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
