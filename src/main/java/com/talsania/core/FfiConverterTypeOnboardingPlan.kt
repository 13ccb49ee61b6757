/*
 * Turns an OnboardingPlan into bytes in a ByteBuffer and back, including its nested list of
 * OnboardingModel entries. write emits the fields in a fixed order, read rebuilds the plan in that
 * same order, and allocationSize sums the sizes of the same fields.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeOnboardingPlan: FfiConverterRustBuffer<OnboardingPlan> {
    override fun read(buf: ByteBuffer): OnboardingPlan {
        // The three trailing Boolean reads are told apart only by position: diskOk, then ramOk,
        // then cpuOk. Reordering them here and not in write would silently mix up the three
        // checks.
        return OnboardingPlan(
            FfiConverterTypeOnboardingGrade.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeOnboardingModel.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The models term grows with the number of entries in the list and with the length of each
     * entry's strings, so this size is not fixed from one plan to the next.
     */
    override fun allocationSize(value: OnboardingPlan) = (
            FfiConverterTypeOnboardingGrade.allocationSize(value.grade) +
            FfiConverterString.allocationSize(value.reason) +
            FfiConverterSequenceTypeOnboardingModel.allocationSize(value.models) +
            FfiConverterULong.allocationSize(value.downloadBytes) +
            FfiConverterBoolean.allocationSize(value.diskOk) +
            FfiConverterBoolean.allocationSize(value.ramOk) +
            FfiConverterBoolean.allocationSize(value.cpuOk)
    )

    override fun write(value: OnboardingPlan, buf: ByteBuffer) {
        FfiConverterTypeOnboardingGrade.write(value.grade, buf)
        FfiConverterString.write(value.reason, buf)
        // The nested list is encoded at this point, between reason and downloadBytes, so read must
        // decode it at the same position.
        FfiConverterSequenceTypeOnboardingModel.write(value.models, buf)
        FfiConverterULong.write(value.downloadBytes, buf)
        FfiConverterBoolean.write(value.diskOk, buf)
        FfiConverterBoolean.write(value.ramOk, buf)
        FfiConverterBoolean.write(value.cpuOk, buf)
    }
}
