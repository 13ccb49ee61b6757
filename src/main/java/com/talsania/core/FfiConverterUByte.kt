/*
 * Maps UByte to a signed Byte and back by reinterpreting the same eight bits, stored as one byte
 * in the buffer.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterUByte: FfiConverter<UByte, Byte> {
    /**
     * toUByte keeps the bits unchanged: byte -1 lifts to 255, and lower(255u) gives -1 back.
     */
    override fun lift(value: Byte): UByte {
        return value.toUByte()
    }

    override fun read(buf: ByteBuffer): UByte {
        return lift(buf.get())
    }

    override fun lower(value: UByte): Byte {
        return value.toByte()
    }

    override fun allocationSize(value: UByte) = 1UL

    override fun write(value: UByte, buf: ByteBuffer) {
        buf.put(value.toByte())
    }
}
