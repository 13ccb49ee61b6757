/*
 * Encodes an optional UInt as one presence byte, then the FfiConverterUInt bytes only for a
 * non-null number, so 0U and null stay distinct on the wire.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalUInt: FfiConverterRustBuffer<UInt?> {
    override fun read(buf: ByteBuffer): UInt? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterUInt.read(buf)
    }

    override fun allocationSize(value: UInt?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterUInt.allocationSize(value)
        }
    }

    override fun write(value: UInt?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // A present value, even zero, gets tag 1 before its encoding.
            buf.put(1)
            FfiConverterUInt.write(value, buf)
        }
    }
}
