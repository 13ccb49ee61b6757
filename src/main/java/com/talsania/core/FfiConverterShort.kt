/*
 * Passes Short values through unchanged for lift and lower, and stores them in a buffer as a fixed
 * two-byte field.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterShort: FfiConverter<Short, Short> {
    override fun lift(value: Short): Short {
        return value
    }

    override fun read(buf: ByteBuffer): Short {
        return buf.getShort()
    }

    override fun lower(value: Short): Short {
        return value
    }

    /**
     * The size is the same for every value.
     */
    override fun allocationSize(value: Short) = 2UL

    override fun write(value: Short, buf: ByteBuffer) {
        buf.putShort(value)
    }
}
