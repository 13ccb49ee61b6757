/*
 * Serializes a BargeInVerdict as its interrupt flag followed by its hits count as an unsigned int.
 * read, write and allocationSize all walk the fields in that same order.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeBargeInVerdict : FfiConverterRustBuffer<BargeInVerdict> {
    override fun read(buf: ByteBuffer): BargeInVerdict {
        return BargeInVerdict(
            FfiConverterBoolean.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * The size is fixed for every value: one boolean's size plus one UInt's size.
     */
    override fun allocationSize(value: BargeInVerdict) = (
            FfiConverterBoolean.allocationSize(value.`interrupt`) +
            FfiConverterUInt.allocationSize(value.`hits`)
    )

    override fun write(value: BargeInVerdict, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`interrupt`, buf)
            FfiConverterUInt.write(value.`hits`, buf)
    }
}
