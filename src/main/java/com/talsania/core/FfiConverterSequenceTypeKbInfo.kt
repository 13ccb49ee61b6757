/*
 * Encodes a list of KbInfo as an Int size followed by each element via FfiConverterTypeKbInfo, and
 * decodes by reading the size and then that many elements.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeKbInfo: FfiConverterRustBuffer<List<KbInfo>> {
    override fun read(buf: ByteBuffer): List<KbInfo> {
        val len = buf.getInt()
        return List<KbInfo>(len) {
            FfiConverterTypeKbInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<KbInfo>): ULong {
        val sizeForLength = 4UL
        // An empty list sums to zero, so the total is just 4.
        val sizeForItems = value.map { FfiConverterTypeKbInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<KbInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeKbInfo.write(it, buf)
        }
    }
}
