/*
 * Reads and writes List<KbFolderInfo> as an Int count followed by the elements in order, each
 * delegated to FfiConverterTypeKbFolderInfo.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeKbFolderInfo: FfiConverterRustBuffer<List<KbFolderInfo>> {
    override fun read(buf: ByteBuffer): List<KbFolderInfo> {
        val len = buf.getInt()
        return List<KbFolderInfo>(len) {
            FfiConverterTypeKbFolderInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<KbFolderInfo>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeKbFolderInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<KbFolderInfo>, buf: ByteBuffer) {
        // The count goes first because read uses it to know how many elements follow.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeKbFolderInfo.write(it, buf)
        }
    }
}
