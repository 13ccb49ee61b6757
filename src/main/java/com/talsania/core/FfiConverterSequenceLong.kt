/*
 * Encodes a List<Long> for the RustBuffer as a four-byte Int count followed by each element
 * through FfiConverterLong, and reads it back in the same order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceLong: FfiConverterRustBuffer<List<Long>> {
    override fun read(buf: ByteBuffer): List<Long> {
        val len = buf.getInt()
        return List<Long>(len) {
            FfiConverterLong.read(buf)
        }
    }

    override fun allocationSize(value: List<Long>): ULong {
        // An empty list needs only these 4 bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterLong.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Long>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterLong.write(it, buf)
        }
    }
}
