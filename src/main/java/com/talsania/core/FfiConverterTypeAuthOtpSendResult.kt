/*
 * Encodes AuthOtpSendResult as a 4-byte tag from 1 to 4, and only Sent is followed by a payload:
 * its flowId string, then its cooldownSecs long. read, write and allocationSize must agree on tag
 * numbers and field order, because the buffer carries no field names and each field is read
 * straight after the one before it.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthOtpSendResult : FfiConverterRustBuffer<AuthOtpSendResult> {
    override fun read(buf: ByteBuffer): AuthOtpSendResult {
        // An unknown tag, including 0, is rejected instead of being mapped to a default case.
        return when(buf.getInt()) {
            1 -> AuthOtpSendResult.Sent(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                )
            2 -> AuthOtpSendResult.InvalidTarget
            3 -> AuthOtpSendResult.RateLimited
            4 -> AuthOtpSendResult.Unavailable
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: AuthOtpSendResult): ULong {
        // The size is the 4 tag bytes plus the nested field sizes, and it must equal the number of
        // bytes write puts for the same value.
        return when(value) {
            is AuthOtpSendResult.Sent -> (
                    4UL
                    + FfiConverterString.allocationSize(value.`flowId`)
                    + FfiConverterLong.allocationSize(value.`cooldownSecs`)
                    )
            is AuthOtpSendResult.InvalidTarget -> 4UL
            is AuthOtpSendResult.RateLimited -> 4UL
            is AuthOtpSendResult.Unavailable -> 4UL
        }
    }

    override fun write(value: AuthOtpSendResult, buf: ByteBuffer) {
        when(value) {
            is AuthOtpSendResult.Sent -> {
                buf.putInt(1)
                // The fields follow the tag in the same order that read consumes them.
                FfiConverterString.write(value.`flowId`, buf)
                FfiConverterLong.write(value.`cooldownSecs`, buf)
                Unit
            }
            is AuthOtpSendResult.InvalidTarget -> {
                buf.putInt(2)
                Unit
            }
            is AuthOtpSendResult.RateLimited -> {
                buf.putInt(3)
                Unit
            }
            is AuthOtpSendResult.Unavailable -> {
                buf.putInt(4)
                Unit
            }
        }.let { /* this makes the `when` an expression which ensures it is exhaustive */ }
    }
}
