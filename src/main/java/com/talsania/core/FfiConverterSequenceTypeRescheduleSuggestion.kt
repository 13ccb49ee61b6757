/*
 * Converts a List<RescheduleSuggestion> to and from a byte buffer as a four-byte element count
 * followed by each element's encoding. Each element is handled by
 * FfiConverterTypeRescheduleSuggestion.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeRescheduleSuggestion: FfiConverterRustBuffer<List<RescheduleSuggestion>> {
    override fun read(buf: ByteBuffer): List<RescheduleSuggestion> {
        // The count has to be read first because the elements carry no separators. A negative
        // count makes List construction fail.
        val len = buf.getInt()
        return List<RescheduleSuggestion>(len) {
            FfiConverterTypeRescheduleSuggestion.read(buf)
        }
    }

    override fun allocationSize(value: List<RescheduleSuggestion>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeRescheduleSuggestion.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<RescheduleSuggestion>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeRescheduleSuggestion.write(it, buf)
        }
    }
}
