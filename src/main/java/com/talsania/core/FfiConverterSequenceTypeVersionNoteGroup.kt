/*
 * Moves List<VersionNoteGroup> across the byte buffer as a four-byte count, then each group
 * encoded by FfiConverterTypeVersionNoteGroup. Read gets the groups back in the same order.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeVersionNoteGroup: FfiConverterRustBuffer<List<VersionNoteGroup>> {
    override fun read(buf: ByteBuffer): List<VersionNoteGroup> {
        val len = buf.getInt()
        return List<VersionNoteGroup>(len) {
            FfiConverterTypeVersionNoteGroup.read(buf)
        }
    }

    override fun allocationSize(value: List<VersionNoteGroup>): ULong {
        val sizeForLength = 4UL
        // The sum is exact only when each element's allocationSize equals the bytes its write
        // produces. An empty list needs just 4 bytes.
        val sizeForItems = value.map { FfiConverterTypeVersionNoteGroup.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<VersionNoteGroup>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeVersionNoteGroup.write(it, buf)
        }
    }
}
