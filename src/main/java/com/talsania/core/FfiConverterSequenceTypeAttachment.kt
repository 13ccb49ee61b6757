/*
 * Lays out a List<Attachment> as an Int count, then every Attachment in list order through
 * FfiConverterTypeAttachment. read takes the count first and then exactly that many elements, so
 * both sides must agree on the element layout.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeAttachment: FfiConverterRustBuffer<List<Attachment>> {
    override fun read(buf: ByteBuffer): List<Attachment> {
        val len = buf.getInt()
        return List<Attachment>(len) {
            FfiConverterTypeAttachment.read(buf)
        }
    }

    override fun allocationSize(value: List<Attachment>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeAttachment.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Attachment>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeAttachment.write(it, buf)
        }
    }
}
