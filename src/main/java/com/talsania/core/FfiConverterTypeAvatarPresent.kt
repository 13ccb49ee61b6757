/*
 * Serializes AvatarPresent as two AvatarPose values, bar and then stage, followed by an
 * AvatarAccent, each through its own converter. read rebuilds the object positionally, so it
 * relies on the same order that write uses.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeAvatarPresent : FfiConverterRustBuffer<AvatarPresent> {
    override fun read(buf: ByteBuffer): AvatarPresent {
        return AvatarPresent(
            FfiConverterTypeAvatarPose.read(buf),
            FfiConverterTypeAvatarPose.read(buf),
            FfiConverterTypeAvatarAccent.read(buf),
        )
    }

    /**
     * Each pose takes 4 bytes, so the total is 8 plus whatever the accent converter reports.
     */
    override fun allocationSize(value: AvatarPresent) = (
            FfiConverterTypeAvatarPose.allocationSize(value.`bar`) +
            FfiConverterTypeAvatarPose.allocationSize(value.`stage`) +
            FfiConverterTypeAvatarAccent.allocationSize(value.`stageAccent`)
    )

    override fun write(value: AvatarPresent, buf: ByteBuffer) {
            FfiConverterTypeAvatarPose.write(value.`bar`, buf)
            FfiConverterTypeAvatarPose.write(value.`stage`, buf)
            FfiConverterTypeAvatarAccent.write(value.`stageAccent`, buf)
    }
}
