/*
 * Encodes a list of CreditWindowInfo into a byte buffer as a 4-byte Int count followed by each
 * element in order, and decodes it the same way.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCreditWindowInfo: FfiConverterRustBuffer<List<CreditWindowInfo>> {
    override fun read(buf: ByteBuffer): List<CreditWindowInfo> {
        val len = buf.getInt()
        return List<CreditWindowInfo>(len) {
            FfiConverterTypeCreditWindowInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<CreditWindowInfo>): ULong {
        val sizeForLength = 4UL
        // Elements of 10 and 12 bytes give 4 + 22 = 26 bytes; an empty list needs only the 4-byte
        // count.
        val sizeForItems = value.map { FfiConverterTypeCreditWindowInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CreditWindowInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCreditWindowInfo.write(it, buf)
        }
    }
}
