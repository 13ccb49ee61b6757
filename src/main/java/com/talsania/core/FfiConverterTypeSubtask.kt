/*
 * Serializes a Subtask as a Long id, a string title and a Boolean done flag, in that order. read
 * rebuilds it positionally, so any change to the field order must be made in read, allocationSize
 * and write together.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeSubtask: FfiConverterRustBuffer<Subtask> {
    override fun read(buf: ByteBuffer): Subtask {
        return Subtask(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: Subtask) = (
            FfiConverterLong.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterBoolean.allocationSize(value.`done`)
    )

    override fun write(value: Subtask, buf: ByteBuffer) {
        FfiConverterLong.write(value.`id`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterBoolean.write(value.`done`, buf)
    }
}
