/*
 * Wraps FfiConverterTypeCreditsInfo for nullable values: a leading flag byte of 0 stands for null
 * with nothing after it, and 1 is followed by the CreditsInfo encoding.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeCreditsInfo : FfiConverterRustBuffer<CreditsInfo?> {
    override fun read(buf: ByteBuffer): CreditsInfo? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCreditsInfo.read(buf)
    }

    override fun allocationSize(value: CreditsInfo?): ULong =
        if (value == null) {
            1UL
        } else {
            1UL + FfiConverterTypeCreditsInfo.allocationSize(value)
        }

    override fun write(
        value: CreditsInfo?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            // Writing the flag first keeps the layout matching read, which checks the flag before
            // decoding the body.
            buf.put(1)
            FfiConverterTypeCreditsInfo.write(value, buf)
        }
    }
}
