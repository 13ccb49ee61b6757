/*
 * Serializes a Briefing as four unsigned ints in the order overdue, today, upcoming, doneToday.
 * read rebuilds the object by position, so its order must match write.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeBriefing : FfiConverterRustBuffer<Briefing> {
    override fun read(buf: ByteBuffer): Briefing {
        return Briefing(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * Every field goes through the same converter, so the result is four times one UInt's size,
     * whatever the counts are.
     */
    override fun allocationSize(value: Briefing) = (
            FfiConverterUInt.allocationSize(value.`overdue`) +
            FfiConverterUInt.allocationSize(value.`today`) +
            FfiConverterUInt.allocationSize(value.`upcoming`) +
            FfiConverterUInt.allocationSize(value.`doneToday`)
    )

    override fun write(value: Briefing, buf: ByteBuffer) {
            FfiConverterUInt.write(value.`overdue`, buf)
            FfiConverterUInt.write(value.`today`, buf)
            FfiConverterUInt.write(value.`upcoming`, buf)
            FfiConverterUInt.write(value.`doneToday`, buf)
    }
}
