/*
 * Maps Int values to themselves for lift and lower, and stores each one in a buffer as four bytes
 * using the buffer's byte order.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterInt : FfiConverter<Int, Int> {
    override fun lift(value: Int): Int = value

    override fun read(buf: ByteBuffer): Int = buf.getInt()

    override fun lower(value: Int): Int = value

    override fun allocationSize(value: Int): ULong = 4UL

    override fun write(
        value: Int,
        buf: ByteBuffer,
    ) {
        buf.putInt(value)
    }
}
