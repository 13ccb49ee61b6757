/*
 * Encodes an AvatarPose as a 4-byte int holding its ordinal plus one, and decodes it back.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeAvatarPose : FfiConverterRustBuffer<AvatarPose> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 1 maps to values()[0]; a stored 0 gives index -1, and a value past the last
        // entry gives an index out of range, so both are rethrown.
        AvatarPose.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AvatarPose) = 4UL

    override fun write(value: AvatarPose, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
