/*
 * Reads and writes List<Subtask> in a buffer: write emits the size as an Int and then each
 * element, and read uses that Int as the element count.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeSubtask: FfiConverterRustBuffer<List<Subtask>> {
    override fun read(buf: ByteBuffer): List<Subtask> {
        val len = buf.getInt()
        // The builder reads elements at ascending index, so the list keeps the order in which they
        // were written.
        return List<Subtask>(len) {
            FfiConverterTypeSubtask.read(buf)
        }
    }

    override fun allocationSize(value: List<Subtask>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSubtask.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Subtask>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSubtask.write(it, buf)
        }
    }
}
