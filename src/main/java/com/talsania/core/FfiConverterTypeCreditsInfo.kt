/*
 * Converts a CreditsInfo to and from a ByteBuffer by chaining eleven field converters in a fixed
 * order. read rebuilds the object from the buffer, and write emits the same fields in the same
 * order. allocationSize adds up their sizes, including the nested windows sequence, so the buffer
 * can be sized before writing.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeCreditsInfo: FfiConverterRustBuffer<CreditsInfo> {
    override fun read(buf: ByteBuffer): CreditsInfo {
        // Six of these eleven arguments come from FfiConverterLong and two from
        // FfiConverterOptionalLong, so only position distinguishes, for example, rate from
        // balance. The order must match write and the CreditsInfo constructor exactly.
        return CreditsInfo(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterSequenceTypeCreditWindowInfo.read(buf),
        )
    }

    /**
     * Each term is the size of one field in write order. A change to the field list must touch
     * this sum as well as read and write, or the buffer size will no longer match what write puts
     * into it.
     */
    override fun allocationSize(value: CreditsInfo) = (
            FfiConverterLong.allocationSize(value.rate) +
            FfiConverterLong.allocationSize(value.balance) +
            FfiConverterLong.allocationSize(value.gift) +
            FfiConverterOptionalLong.allocationSize(value.giftExpiresAtMs) +
            FfiConverterLong.allocationSize(value.remaining) +
            FfiConverterLong.allocationSize(value.totalLimit) +
            FfiConverterLong.allocationSize(value.used) +
            FfiConverterString.allocationSize(value.source) +
            FfiConverterBoolean.allocationSize(value.exhausted) +
            FfiConverterOptionalLong.allocationSize(value.nextResetMs) +
            FfiConverterSequenceTypeCreditWindowInfo.allocationSize(value.windows)
    )

    override fun write(value: CreditsInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.rate, buf)
        FfiConverterLong.write(value.balance, buf)
        FfiConverterLong.write(value.gift, buf)
        FfiConverterOptionalLong.write(value.giftExpiresAtMs, buf)
        FfiConverterLong.write(value.remaining, buf)
        FfiConverterLong.write(value.totalLimit, buf)
        FfiConverterLong.write(value.used, buf)
        FfiConverterString.write(value.source, buf)
        FfiConverterBoolean.write(value.exhausted, buf)
        FfiConverterOptionalLong.write(value.nextResetMs, buf)
        // windows, a list of CreditWindowInfo, is written last through the sequence converter with
        // no special case for an empty list, and read takes it back last as well.
        FfiConverterSequenceTypeCreditWindowInfo.write(value.windows, buf)
    }
}
