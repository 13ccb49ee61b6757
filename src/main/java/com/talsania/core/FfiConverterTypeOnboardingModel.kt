/*
 * Turns an OnboardingModel into a flat run of bytes in a ByteBuffer and back, one field at a time,
 * each field going through the converter for its type. write lays down the seven fields in a fixed
 * order and read takes them back in that same order. allocationSize adds up the sizes of the same
 * seven fields.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeOnboardingModel: FfiConverterRustBuffer<OnboardingModel> {
    override fun read(buf: ByteBuffer): OnboardingModel {
        // The arguments are positional and are read in the order write used: id, kind, name,
        // displayName, blurb, sizeBytes, ready. Swapping two of the string reads would still
        // decode without error but would put text in the wrong fields.
        return OnboardingModel(
            FfiConverterString.read(buf),
            FfiConverterTypeModelKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * This is the sum of the sizes of all seven fields, so it must name exactly the fields that
     * write emits.
     */
    override fun allocationSize(value: OnboardingModel) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterTypeModelKind.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.displayName) +
            FfiConverterString.allocationSize(value.blurb) +
            FfiConverterULong.allocationSize(value.sizeBytes) +
            FfiConverterBoolean.allocationSize(value.ready)
    )

    override fun write(value: OnboardingModel, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterTypeModelKind.write(value.kind, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.displayName, buf)
        FfiConverterString.write(value.blurb, buf)
        FfiConverterULong.write(value.sizeBytes, buf)
        FfiConverterBoolean.write(value.ready, buf)
    }
}
