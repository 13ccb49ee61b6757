/*
 * Encodes an optional ULong the same way as the other optional converters: a presence byte, then
 * FfiConverterULong output when the value is not null.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalULong: FfiConverterRustBuffer<ULong?> {
    override fun read(buf: ByteBuffer): ULong? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterULong.read(buf)
    }

    /**
     * Returns 1 for null and 1 plus the inner size otherwise, which write must match exactly.
     */
    override fun allocationSize(value: ULong?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterULong.allocationSize(value)
        }
    }

    override fun write(value: ULong?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterULong.write(value, buf)
        }
    }
}
