/*
 * Handles an optional UpdateStatus by putting a presence byte before whatever
 * FfiConverterTypeUpdateStatus writes, and by reading that byte back first to choose between null
 * and decoding.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeUpdateStatus: FfiConverterRustBuffer<UpdateStatus?> {
    override fun read(buf: ByteBuffer): UpdateStatus? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeUpdateStatus.read(buf)
    }

    override fun allocationSize(value: UpdateStatus?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeUpdateStatus.allocationSize(value)
        }
    }

    override fun write(value: UpdateStatus?, buf: ByteBuffer) {
        if (value == null) {
            // Null writes the single byte 0 and nothing else.
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeUpdateStatus.write(value, buf)
        }
    }
}
