/*
 * Writes and reads lists of OnboardingModel as one Int count followed by the elements, each
 * encoded by FfiConverterTypeOnboardingModel, and reports how many bytes that layout takes.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeOnboardingModel: FfiConverterRustBuffer<List<OnboardingModel>> {
    override fun read(buf: ByteBuffer): List<OnboardingModel> {
        val len = buf.getInt()
        return List<OnboardingModel>(len) {
            FfiConverterTypeOnboardingModel.read(buf)
        }
    }

    override fun allocationSize(value: List<OnboardingModel>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeOnboardingModel.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<OnboardingModel>, buf: ByteBuffer) {
        // The count goes first because read needs it before it can decode any element.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeOnboardingModel.write(it, buf)
        }
    }
}
