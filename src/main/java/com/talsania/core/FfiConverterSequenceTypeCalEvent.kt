/*
 * Converts a List<CalEvent> to and from the RustBuffer layout: four bytes of Int count followed by
 * each CalEvent's own encoding.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCalEvent: FfiConverterRustBuffer<List<CalEvent>> {
    override fun read(buf: ByteBuffer): List<CalEvent> {
        val len = buf.getInt()
        return List<CalEvent>(len) {
            FfiConverterTypeCalEvent.read(buf)
        }
    }

    /**
     * For example, two events need 4 bytes plus the two events' own sizes.
     */
    override fun allocationSize(value: List<CalEvent>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeCalEvent.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CalEvent>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCalEvent.write(it, buf)
        }
    }
}
