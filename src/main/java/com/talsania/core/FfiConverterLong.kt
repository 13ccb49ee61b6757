/*
 * Leaves Long values unchanged when lifting or lowering, and reads or writes each one as eight
 * bytes at the buffer's current position.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterLong : FfiConverter<Long, Long> {
    override fun lift(value: Long): Long = value

    override fun read(buf: ByteBuffer): Long = buf.getLong()

    override fun lower(value: Long): Long = value

    override fun allocationSize(value: Long): ULong = 8UL

    override fun write(
        value: Long,
        buf: ByteBuffer,
    ) {
        buf.putLong(value)
    }
}
