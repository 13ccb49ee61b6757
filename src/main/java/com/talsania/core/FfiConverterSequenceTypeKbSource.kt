/*
 * Converts lists of KbSource to and from a ByteBuffer as a 4-byte count followed by each element
 * in order, each element handled by FfiConverterTypeKbSource.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeKbSource: FfiConverterRustBuffer<List<KbSource>> {
    override fun read(buf: ByteBuffer): List<KbSource> {
        val len = buf.getInt()
        return List<KbSource>(len) {
            FfiConverterTypeKbSource.read(buf)
        }
    }

    override fun allocationSize(value: List<KbSource>): ULong {
        val sizeForLength = 4UL
        // An empty list sums to zero, so its size is just the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeKbSource.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<KbSource>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeKbSource.write(it, buf)
        }
    }
}
