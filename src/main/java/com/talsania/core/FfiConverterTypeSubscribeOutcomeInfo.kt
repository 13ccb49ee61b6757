package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeSubscribeOutcomeInfo : FfiConverterRustBuffer<SubscribeOutcomeInfo>{
    override fun read(buf: ByteBuffer): SubscribeOutcomeInfo {
        // A 4-byte Int tag comes before the variant's fields. Tag 1 means Order and tag 2 means
        // Claimed. Any other tag throws instead of guessing a layout.
        return when(buf.getInt()) {
            1 -> SubscribeOutcomeInfo.Order(
                FfiConverterTypePaymentOrderInfo.read(buf),
                )
            2 -> SubscribeOutcomeInfo.Claimed(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each variant's size is the tag's 4 bytes plus its own field. For example, Claimed takes 4
     * plus the size of planName.
     */
    override fun allocationSize(value: SubscribeOutcomeInfo) = when(value) {
        is SubscribeOutcomeInfo.Order -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterTypePaymentOrderInfo.allocationSize(value.`order`)
        )
        is SubscribeOutcomeInfo.Claimed -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`planName`)
        )
    }

    override fun write(value: SubscribeOutcomeInfo, buf: ByteBuffer) {
        when(value) {
            is SubscribeOutcomeInfo.Order -> {
                // These tags must match the ones read; renumbering breaks decoding on the other
                // side.
                buf.putInt(1)
                FfiConverterTypePaymentOrderInfo.write(value.`order`, buf)
            }
            is SubscribeOutcomeInfo.Claimed -> {
                buf.putInt(2)
                FfiConverterString.write(value.`planName`, buf)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
