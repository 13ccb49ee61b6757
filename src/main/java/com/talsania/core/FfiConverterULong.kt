/*
 * Maps ULong to Long by reinterpreting the bits, and stores it as eight bytes through getLong and
 * putLong, which matches allocationSize.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterULong: FfiConverter<ULong, Long> {
    /**
     * Long -1 lifts to 18446744073709551615u. ULong values above Long.MAX_VALUE lower to negative
     * Longs and still round-trip intact.
     */
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
