/*
 * Serializes a list of KbFileInfo as an Int length followed by each element via
 * FfiConverterTypeKbFileInfo, and allocationSize gives the bytes that write will use.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeKbFileInfo: FfiConverterRustBuffer<List<KbFileInfo>> {
    override fun read(buf: ByteBuffer): List<KbFileInfo> {
        val len = buf.getInt()
        // Each element read advances the buffer, so elements come back in the order they were
        // written.
        return List<KbFileInfo>(len) {
            FfiConverterTypeKbFileInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<KbFileInfo>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeKbFileInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<KbFileInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeKbFileInfo.write(it, buf)
        }
    }
}
