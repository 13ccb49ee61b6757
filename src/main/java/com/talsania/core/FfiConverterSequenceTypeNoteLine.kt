/*
 * Moves lists of NoteLine through a ByteBuffer as an Int length followed by the elements, each
 * element handled by FfiConverterTypeNoteLine.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeNoteLine: FfiConverterRustBuffer<List<NoteLine>> {
    override fun read(buf: ByteBuffer): List<NoteLine> {
        val len = buf.getInt()
        // A negative length makes List construction throw IllegalArgumentException, and a zero
        // length returns an empty list with no further reads.
        return List<NoteLine>(len) {
            FfiConverterTypeNoteLine.read(buf)
        }
    }

    override fun allocationSize(value: List<NoteLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeNoteLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NoteLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeNoteLine.write(it, buf)
        }
    }
}
