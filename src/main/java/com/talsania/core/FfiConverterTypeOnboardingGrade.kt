/*
 * Converts OnboardingGrade values to and from a 4-byte int equal to the ordinal plus one.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeOnboardingGrade: FfiConverterRustBuffer<OnboardingGrade> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 1 selects the first constant, while 0 gives index -1 and, like any value above
        // the number of constants, raises an index error that is rethrown as a RuntimeException.
        OnboardingGrade.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: OnboardingGrade) = 4UL

    override fun write(value: OnboardingGrade, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
