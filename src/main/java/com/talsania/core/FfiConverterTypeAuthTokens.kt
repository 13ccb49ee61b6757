/*
 * Serializes AuthTokens as accessToken, then the optional refreshToken and idToken, then expiresAt
 * as a long, in that fixed order with no separators or names.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthTokens: FfiConverterRustBuffer<AuthTokens> {
    override fun read(buf: ByteBuffer): AuthTokens {
        return AuthTokens(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * The total is the sum of each field's size, taken from the same converters that write uses,
     * so it follows the written length field by field.
     */
    override fun allocationSize(value: AuthTokens): ULong = (
            FfiConverterString.allocationSize(value.`accessToken`)
                    + FfiConverterOptionalString.allocationSize(value.`refreshToken`)
                    + FfiConverterOptionalString.allocationSize(value.`idToken`)
                    + FfiConverterLong.allocationSize(value.`expiresAt`)
            )

    override fun write(value: AuthTokens, buf: ByteBuffer) {
        FfiConverterString.write(value.`accessToken`, buf)
        FfiConverterOptionalString.write(value.`refreshToken`, buf)
        FfiConverterOptionalString.write(value.`idToken`, buf)
        FfiConverterLong.write(value.`expiresAt`, buf)
    }
}
