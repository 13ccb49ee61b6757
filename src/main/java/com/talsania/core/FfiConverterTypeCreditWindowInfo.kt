/*
 * Serializes a CreditWindowInfo through per-type converters: one Int, three Longs and a nullable
 * Long, written, read and sized in one fixed order. The three Long fields share a converter, so
 * only their order tells remaining, totalLimit and used apart on the way back.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeCreditWindowInfo: FfiConverterRustBuffer<CreditWindowInfo> {
    override fun read(buf: ByteBuffer): CreditWindowInfo {
        return CreditWindowInfo(
            FfiConverterInt.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    override fun allocationSize(value: CreditWindowInfo) = (
            FfiConverterInt.allocationSize(value.resetHours) +
            FfiConverterLong.allocationSize(value.remaining) +
            FfiConverterLong.allocationSize(value.totalLimit) +
            FfiConverterLong.allocationSize(value.used) +
            FfiConverterOptionalLong.allocationSize(value.resetsAtMs)
    )

    /**
     * Only resetsAtMs is optional; it goes last through FfiConverterOptionalLong, while the other
     * four fields are written as plain values.
     */
    override fun write(value: CreditWindowInfo, buf: ByteBuffer) {
        FfiConverterInt.write(value.resetHours, buf)
        FfiConverterLong.write(value.remaining, buf)
        FfiConverterLong.write(value.totalLimit, buf)
        FfiConverterLong.write(value.used, buf)
        FfiConverterOptionalLong.write(value.resetsAtMs, buf)
    }
}
