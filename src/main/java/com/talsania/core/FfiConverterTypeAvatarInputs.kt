/*
 * Serializes AvatarInputs to and from a byte buffer as an assistant kind followed by six booleans,
 * in one fixed field order. read consumes fields in the same sequence that write emits them.
 * allocationSize adds up the per-field sizes, so a caller can size the buffer before write fills
 * it. Changing the order in any one of the three breaks the other two.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeAvatarInputs : FfiConverterRustBuffer<AvatarInputs> {
    override fun read(buf: ByteBuffer): AvatarInputs {
        // The constructor arguments are positional, so these reads must keep the exact field order
        // that write uses below.
        return AvatarInputs(
            FfiConverterTypeAssistantKind.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: AvatarInputs) = (
            FfiConverterTypeAssistantKind.allocationSize(value.`assistant`) +
            FfiConverterBoolean.allocationSize(value.`recording`) +
            FfiConverterBoolean.allocationSize(value.`speaking`) +
            FfiConverterBoolean.allocationSize(value.`generating`) +
            FfiConverterBoolean.allocationSize(value.`awaitingConfirm`) +
            FfiConverterBoolean.allocationSize(value.`unavailable`) +
            FfiConverterBoolean.allocationSize(value.`stagePresent`)
    )

    override fun write(value: AvatarInputs, buf: ByteBuffer) {
            FfiConverterTypeAssistantKind.write(value.`assistant`, buf)
            FfiConverterBoolean.write(value.`recording`, buf)
            FfiConverterBoolean.write(value.`speaking`, buf)
            FfiConverterBoolean.write(value.`generating`, buf)
            FfiConverterBoolean.write(value.`awaitingConfirm`, buf)
            FfiConverterBoolean.write(value.`unavailable`, buf)
            FfiConverterBoolean.write(value.`stagePresent`, buf)
    }
}
