/*
 * Passes ChatCore objects across the boundary as native pointers. lower hands out a cloned
 * pointer, and lift wraps a pointer in a new ChatCore. read and write store that pointer in the
 * buffer as an 8-byte long.
 */
package com.talsania.core

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeChatCore: FfiConverter<ChatCore, Pointer> {
    /**
     * write goes through lower, so each serialized ChatCore carries a cloned pointer rather than
     * the object's own.
     */
    override fun lower(value: ChatCore): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): ChatCore = ChatCore(value)

    override fun read(buf: ByteBuffer): ChatCore {
        // Pointers are stored as 8-byte values.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: ChatCore) = 8UL

    override fun write(value: ChatCore, buf: ByteBuffer) {
        // Pointers are stored as 8-byte values.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
