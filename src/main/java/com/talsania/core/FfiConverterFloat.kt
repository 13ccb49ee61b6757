/*
 * Passes Float values through unchanged when lifting or lowering, and reads or writes each one as
 * four bytes at the buffer's position in the buffer's byte order.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * Primitive type converters
 */

internal object FfiConverterFloat : FfiConverter<Float, Float> {
    override fun lift(value: Float): Float = value

    override fun read(buf: ByteBuffer): Float = buf.getFloat()

    override fun lower(value: Float): Float = value

    override fun allocationSize(value: Float): ULong = 4UL

    override fun write(
        value: Float,
        buf: ByteBuffer,
    ) {
        buf.putFloat(value)
    }
}
