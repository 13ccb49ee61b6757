/*
 * Stores an optional RecallInfo as a flag byte, 0 meaning absent and 1 meaning present, with
 * FfiConverterTypeRecallInfo supplying the bytes that follow a present flag.
 */
package com.talsania.core

import java.nio.ByteBuffer

internal object FfiConverterOptionalTypeRecallInfo : FfiConverterRustBuffer<RecallInfo?> {
    override fun read(buf: ByteBuffer): RecallInfo? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRecallInfo.read(buf)
    }

    override fun allocationSize(value: RecallInfo?): ULong =
        if (value == null) {
            1UL
        } else {
            1UL + FfiConverterTypeRecallInfo.allocationSize(value)
        }

    override fun write(
        value: RecallInfo?,
        buf: ByteBuffer,
    ) {
        // A null writes just the 0 byte, matching the one-byte size allocationSize gives for null.
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeRecallInfo.write(value, buf)
        }
    }
}
