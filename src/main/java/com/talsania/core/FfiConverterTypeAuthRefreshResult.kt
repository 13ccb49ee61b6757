/*
 * Encodes AuthRefreshResult as a 4-byte tag: 1 for Refreshed, followed by its tokens in the
 * AuthTokens layout, 2 for Rejected and 3 for Unavailable. Only Refreshed carries a payload, so
 * the other two cases take exactly 4 bytes.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthRefreshResult : FfiConverterRustBuffer<AuthRefreshResult> {
    override fun read(buf: ByteBuffer): AuthRefreshResult {
        return when(buf.getInt()) {
            // Decoding the tokens is handed to the AuthTokens converter, which reads its fields
            // from the current buffer position.
            1 -> AuthRefreshResult.Refreshed(
                FfiConverterTypeAuthTokens.read(buf),
                )
            2 -> AuthRefreshResult.Rejected
            3 -> AuthRefreshResult.Unavailable
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: AuthRefreshResult): ULong {
        // For example, Rejected sizes to 4, while Refreshed sizes to 4 plus whatever the tokens
        // converter reports.
        return when(value) {
            is AuthRefreshResult.Refreshed -> (
                    4UL
                    + FfiConverterTypeAuthTokens.allocationSize(value.`tokens`)
                    )
            is AuthRefreshResult.Rejected -> 4UL
            is AuthRefreshResult.Unavailable -> 4UL
        }
    }

    override fun write(value: AuthRefreshResult, buf: ByteBuffer) {
        when(value) {
            is AuthRefreshResult.Refreshed -> {
                buf.putInt(1)
                FfiConverterTypeAuthTokens.write(value.`tokens`, buf)
                Unit
            }
            is AuthRefreshResult.Rejected -> {
                buf.putInt(2)
                Unit
            }
            is AuthRefreshResult.Unavailable -> {
                buf.putInt(3)
                Unit
            }
        }.let { /* this makes the `when` an expression which ensures it is exhaustive */ }
    }
}
