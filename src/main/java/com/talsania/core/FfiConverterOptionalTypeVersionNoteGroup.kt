/*
 * Serializes VersionNoteGroup? with a presence tag byte ahead of the payload from
 * FfiConverterTypeVersionNoteGroup; read, write and allocationSize all agree on that one extra
 * byte.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeVersionNoteGroup: FfiConverterRustBuffer<VersionNoteGroup?> {
    override fun read(buf: ByteBuffer): VersionNoteGroup? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeVersionNoteGroup.read(buf)
    }

    /**
     * For a value whose inner size is n, this returns n + 1; for null it returns 1.
     */
    override fun allocationSize(value: VersionNoteGroup?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeVersionNoteGroup.allocationSize(value)
        }
    }

    override fun write(value: VersionNoteGroup?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeVersionNoteGroup.write(value, buf)
        }
    }
}
