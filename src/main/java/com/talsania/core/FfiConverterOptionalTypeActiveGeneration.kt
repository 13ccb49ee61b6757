/*
 * Serializes an optional ActiveGeneration as a single flag byte, 0 meaning null and 1 meaning a
 * value follows, then delegates the value's bytes to FfiConverterTypeActiveGeneration; a null
 * costs exactly one byte.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeActiveGeneration : FfiConverterRustBuffer<ActiveGeneration?> {
    override fun read(buf: ByteBuffer): ActiveGeneration? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeActiveGeneration.read(buf)
    }

    override fun allocationSize(value: ActiveGeneration?): ULong =
        if (value == null) {
            1UL
        } else {
            1UL + FfiConverterTypeActiveGeneration.allocationSize(value)
        }

    override fun write(
        value: ActiveGeneration?,
        buf: ByteBuffer,
    ) {
        if (value == null) {
            buf.put(0)
        } else {
            // The flag goes in before the value because read consumes the flag first and would
            // misalign otherwise.
            buf.put(1)
            FfiConverterTypeActiveGeneration.write(value, buf)
        }
    }
}
