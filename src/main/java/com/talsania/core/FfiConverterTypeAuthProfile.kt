/*
 * Serializes AuthProfile as three optional strings in a fixed order (displayName, maskedEmail,
 * sessionKey), with no tag or length prefix for the record itself.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthProfile: FfiConverterRustBuffer<AuthProfile> {
    override fun read(buf: ByteBuffer): AuthProfile {
        // The arguments are read by position, so they must match the constructor's parameter order
        // and the order write uses.
        return AuthProfile(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: AuthProfile): ULong = (
            FfiConverterOptionalString.allocationSize(value.`displayName`)
                    + FfiConverterOptionalString.allocationSize(value.`maskedEmail`)
                    + FfiConverterOptionalString.allocationSize(value.`sessionKey`)
            )

    override fun write(value: AuthProfile, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.`displayName`, buf)
        FfiConverterOptionalString.write(value.`maskedEmail`, buf)
        FfiConverterOptionalString.write(value.`sessionKey`, buf)
    }
}
