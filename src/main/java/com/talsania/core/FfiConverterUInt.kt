/*
 * Maps UInt to Int by reinterpreting the bits, and stores it as four bytes through getInt and
 * putInt.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterUInt: FfiConverter<UInt, Int> {
    /**
     * For example, Int -1 lifts to 4294967295u, and lower turns it back into -1 exactly.
     */
    override fun lift(value: Int): UInt {
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.getInt())
    }

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    override fun allocationSize(value: UInt) = 4UL

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}
