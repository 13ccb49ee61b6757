/*
 * Encodes LastSurface as a tagged union: a 4-byte int tag, then the variant's payload. Its
 * numbering differs from Landing's, with Chat as 1, Work as 2 and Studio as 3, and it has no Home.
 * A value written by one of the two converters therefore cannot be read back with the other.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeLastSurface: FfiConverterRustBuffer<LastSurface> {
    override fun read(buf: ByteBuffer): LastSurface {
        // Tags other than 1, 2 or 3 throw a RuntimeException instead of falling back to some
        // variant.
        return when (buf.getInt()) {
            1 -> LastSurface.Chat(
                FfiConverterString.read(buf),
                )
            2 -> LastSurface.Work
            3 -> LastSurface.Studio(
                FfiConverterOptionalString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Work needs only the 4-byte tag, while Chat and Studio add the size of their string payload.
     */
    override fun allocationSize(value: LastSurface): ULong {
        return when(value) {
            is LastSurface.Chat -> (
                    FfiConverterString.allocationSize(value.`sessionId`)
                    + 4UL
                    )
            is LastSurface.Work -> (
                    4UL
                    )
            is LastSurface.Studio -> (
                    FfiConverterOptionalString.allocationSize(value.`workId`)
                    + 4UL
                    )
        }
    }

    override fun write(value: LastSurface, buf: ByteBuffer) {
        when(value) {
            is LastSurface.Chat -> {
                buf.putInt(1)
                FfiConverterString.write(value.`sessionId`, buf)
                Unit
            }
            is LastSurface.Work -> {
                buf.putInt(2)
                Unit
            }
            is LastSurface.Studio -> {
                buf.putInt(3)
                FfiConverterOptionalString.write(value.`workId`, buf)
                Unit
            }
        }
    }
}
