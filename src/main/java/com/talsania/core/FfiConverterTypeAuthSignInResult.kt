/*
 * Maps AuthSignInResult to a 4-byte tag from 1 to 6, in the order Ok, Rejected, NeedsWebPage,
 * Expired, RateLimited, Unavailable, and only Ok is followed by its AuthTokens payload. read,
 * write and allocationSize each list the cases separately, so adding or reordering a case means
 * updating its tag in all three.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthSignInResult : FfiConverterRustBuffer<AuthSignInResult> {
    override fun read(buf: ByteBuffer): AuthSignInResult {
        // Tags outside 1 to 6 throw, so a reader and a writer with different case lists fail here
        // instead of returning the wrong result.
        return when(buf.getInt()) {
            1 -> AuthSignInResult.Ok(
                FfiConverterTypeAuthTokens.read(buf),
                )
            2 -> AuthSignInResult.Rejected
            3 -> AuthSignInResult.NeedsWebPage
            4 -> AuthSignInResult.Expired
            5 -> AuthSignInResult.RateLimited
            6 -> AuthSignInResult.Unavailable
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: AuthSignInResult): ULong {
        // Ok needs 4 bytes plus the size of its tokens, and each of the five cases without a
        // payload needs exactly 4.
        return when(value) {
            is AuthSignInResult.Ok -> (
                    4UL
                    + FfiConverterTypeAuthTokens.allocationSize(value.`tokens`)
                    )
            is AuthSignInResult.Rejected -> 4UL
            is AuthSignInResult.NeedsWebPage -> 4UL
            is AuthSignInResult.Expired -> 4UL
            is AuthSignInResult.RateLimited -> 4UL
            is AuthSignInResult.Unavailable -> 4UL
        }
    }

    override fun write(value: AuthSignInResult, buf: ByteBuffer) {
        when(value) {
            is AuthSignInResult.Ok -> {
                buf.putInt(1)
                FfiConverterTypeAuthTokens.write(value.`tokens`, buf)
                Unit
            }
            is AuthSignInResult.Rejected -> {
                buf.putInt(2)
                Unit
            }
            is AuthSignInResult.NeedsWebPage -> {
                // NeedsWebPage writes 3, the tag that read maps back to it.
                buf.putInt(3)
                Unit
            }
            is AuthSignInResult.Expired -> {
                buf.putInt(4)
                Unit
            }
            is AuthSignInResult.RateLimited -> {
                buf.putInt(5)
                Unit
            }
            is AuthSignInResult.Unavailable -> {
                buf.putInt(6)
                Unit
            }
        }.let { /* this makes the `when` an expression which ensures it is exhaustive */ }
    }
}
