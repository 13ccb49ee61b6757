/*
 * Converts lists of MemoryInfo to and from a buffer: write puts the element count as an Int and
 * then each item, and read takes the count and decodes that many items.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeMemoryInfo: FfiConverterRustBuffer<List<MemoryInfo>> {
    override fun read(buf: ByteBuffer): List<MemoryInfo> {
        val len = buf.getInt()
        return List<MemoryInfo>(len) {
            FfiConverterTypeMemoryInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<MemoryInfo>): ULong {
        val sizeForLength = 4UL
        // For example, two items taking 12 and 8 bytes give 4 + 20 = 24.
        val sizeForItems = value.map { FfiConverterTypeMemoryInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<MemoryInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeMemoryInfo.write(it, buf)
        }
    }
}
