/*
 * Turns a PlanQuotaWindowInfo into bytes in a ByteBuffer and back, writing resetHours as an Int
 * and then credits as a Long. read decodes them in that same order.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypePlanQuotaWindowInfo: FfiConverterRustBuffer<PlanQuotaWindowInfo> {
    override fun read(buf: ByteBuffer): PlanQuotaWindowInfo {
        return PlanQuotaWindowInfo(
            FfiConverterInt.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Both fields go through fixed-type converters, so every window has the same encoded size.
     */
    override fun allocationSize(value: PlanQuotaWindowInfo) = (
            FfiConverterInt.allocationSize(value.resetHours) +
            FfiConverterLong.allocationSize(value.credits)
    )

    override fun write(value: PlanQuotaWindowInfo, buf: ByteBuffer) {
        FfiConverterInt.write(value.resetHours, buf)
        FfiConverterLong.write(value.credits, buf)
    }
}
