/*
 * Turns a PlanInfo into bytes in a ByteBuffer and back, as eleven fields in one fixed order.
 * Nullable fields go through the optional converters. The string lists and the list of quota
 * windows go through sequence converters, and each window is encoded by
 * FfiConverterTypePlanQuotaWindowInfo. write, read and allocationSize must all walk the same field
 * list in the same order.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypePlanInfo: FfiConverterRustBuffer<PlanInfo> {
    override fun read(buf: ByteBuffer): PlanInfo {
        // The decoding is positional. features and modelNames are both string lists, and subtitle
        // and ctaLabel are both optional strings, so getting them out of order would not fail but
        // would silently swap their contents.
        return PlanInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypePlanQuotaWindowInfo.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * This is the sum of eleven terms, one for each field that write emits. The windows term grows
     * with the number of windows.
     */
    override fun allocationSize(value: PlanInfo) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterLong.allocationSize(value.priceCnyCents) +
            FfiConverterOptionalLong.allocationSize(value.originalPriceCnyCents) +
            FfiConverterOptionalString.allocationSize(value.subtitle) +
            FfiConverterSequenceString.allocationSize(value.features) +
            FfiConverterOptionalString.allocationSize(value.ctaLabel) +
            FfiConverterSequenceTypePlanQuotaWindowInfo.allocationSize(value.windows) +
            FfiConverterSequenceString.allocationSize(value.modelNames) +
            FfiConverterLong.allocationSize(value.estChatsPerDay) +
            FfiConverterLong.allocationSize(value.estTasksPerDay)
    )

    override fun write(value: PlanInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterLong.write(value.priceCnyCents, buf)
        // originalPriceCnyCents is nullable, unlike priceCnyCents just before it, so it needs the
        // optional converter.
        FfiConverterOptionalLong.write(value.originalPriceCnyCents, buf)
        FfiConverterOptionalString.write(value.subtitle, buf)
        FfiConverterSequenceString.write(value.features, buf)
        FfiConverterOptionalString.write(value.ctaLabel, buf)
        FfiConverterSequenceTypePlanQuotaWindowInfo.write(value.windows, buf)
        FfiConverterSequenceString.write(value.modelNames, buf)
        FfiConverterLong.write(value.estChatsPerDay, buf)
        FfiConverterLong.write(value.estTasksPerDay, buf)
    }
}
