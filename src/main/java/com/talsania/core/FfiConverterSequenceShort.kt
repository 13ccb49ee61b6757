/*
 * Carries a List<Short> across the FFI: an Int element count, then each Short written by
 * FfiConverterShort; read consumes the count and then exactly that many elements.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceShort: FfiConverterRustBuffer<List<Short>> {
    override fun read(buf: ByteBuffer): List<Short> {
        // A negative count makes List() throw.
        val len = buf.getInt()
        return List<Short>(len) {
            FfiConverterShort.read(buf)
        }
    }

    override fun allocationSize(value: List<Short>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterShort.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Short>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterShort.write(it, buf)
        }
    }
}
