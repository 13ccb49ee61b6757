/*
 * Handles a nullable Coord by prefixing a flag byte, 0 for null and 1 for present, and handing any
 * present value to FfiConverterTypeCoord for its bytes.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeCoord : FfiConverterRustBuffer<Coord?> {
    override fun read(buf: ByteBuffer): Coord? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCoord.read(buf)
    }

    override fun allocationSize(value: Coord?): ULong =
        if (value == null) {
            1UL
        } else {
            // A present Coord needs one byte more than FfiConverterTypeCoord reports, for the
            // flag.
            1UL + FfiConverterTypeCoord.allocationSize(value)
        }

    override fun write(
        value: Coord?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeCoord.write(value, buf)
        }
    }
}
