/*
 * Passes AuthClient across the boundary as a native pointer, either directly via lower and lift,
 * or inside a buffer as an 8-byte address that read wraps into a new AuthClient.
 */
package com.talsania.core

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeAuthClient: FfiConverter<AuthClient, Pointer> {
    override fun lower(value: AuthClient): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): AuthClient {
        return AuthClient(value)
    }

    override fun read(buf: ByteBuffer): AuthClient {
        // Pointers are read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: AuthClient) = 8UL

    override fun write(value: AuthClient, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
