/*
 * Serializes KbInfo as eight fields laid end to end with no names or tags. They are id, the
 * strings name, scene and embedModel, then dim, the isPrivate flag, createdAt and updatedAt.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeKbInfo: FfiConverterRustBuffer<KbInfo> {
    override fun read(buf: ByteBuffer): KbInfo {
        // Arguments are positional and each read advances the buffer, so this call order decides
        // which value lands in which KbInfo parameter; reordering would silently swap the three
        // adjacent strings.
        return KbInfo(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Sums each field's encoded size, string lengths included, so the total matches what write
     * puts into the buffer.
     */
    override fun allocationSize(value: KbInfo) = (
            FfiConverterLong.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`scene`) +
            FfiConverterString.allocationSize(value.`embedModel`) +
            FfiConverterLong.allocationSize(value.`dim`) +
            FfiConverterBoolean.allocationSize(value.`isPrivate`) +
            FfiConverterLong.allocationSize(value.`createdAt`) +
            FfiConverterLong.allocationSize(value.`updatedAt`)
    )

    override fun write(value: KbInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`scene`, buf)
        FfiConverterString.write(value.`embedModel`, buf)
        FfiConverterLong.write(value.`dim`, buf)
        FfiConverterBoolean.write(value.`isPrivate`, buf)
        FfiConverterLong.write(value.`createdAt`, buf)
        FfiConverterLong.write(value.`updatedAt`, buf)
    }
}
