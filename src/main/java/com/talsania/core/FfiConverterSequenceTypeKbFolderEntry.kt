/*
 * Moves lists of KbFolderEntry across a byte buffer as a 4-byte count plus the elements, with each
 * element encoded by FfiConverterTypeKbFolderEntry.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeKbFolderEntry: FfiConverterRustBuffer<List<KbFolderEntry>> {
    override fun read(buf: ByteBuffer): List<KbFolderEntry> {
        val len = buf.getInt()
        return List<KbFolderEntry>(len) {
            FfiConverterTypeKbFolderEntry.read(buf)
        }
    }

    override fun allocationSize(value: List<KbFolderEntry>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeKbFolderEntry.allocationSize(it) }.sum()
        // For example, three entries of 8 bytes each need 4 + 24 = 28 bytes.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<KbFolderEntry>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeKbFolderEntry.write(it, buf)
        }
    }
}
