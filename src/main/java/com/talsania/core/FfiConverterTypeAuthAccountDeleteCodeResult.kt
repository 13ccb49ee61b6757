/*
 * Encodes the AuthAccountDeleteCodeResult variants as a 4-byte tag, 1 for Sent through 5 for
 * Unavailable. Only Sent is followed by a payload: its flowId, cooldownSecs and channel. read,
 * write and allocationSize each switch over the same variant set, so adding a variant means
 * updating the tags in all three.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeAuthAccountDeleteCodeResult: FfiConverterRustBuffer<AuthAccountDeleteCodeResult> {
    override fun read(buf: ByteBuffer): AuthAccountDeleteCodeResult {
        // Unknown tags, including 0, fall to the else branch and throw; unlike the plain enum
        // converters, there is no index lookup here.
        return when(buf.getInt()) {
            // Sent's fields are read positionally, in the order write emits them: flowId,
            // cooldownSecs, channel.
            1 -> AuthAccountDeleteCodeResult.Sent(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterTypeAuthDeleteChannel.read(buf),
            )
            2 -> AuthAccountDeleteCodeResult.NoContact
            3 -> AuthAccountDeleteCodeResult.Unauthorized
            4 -> AuthAccountDeleteCodeResult.RateLimited
            5 -> AuthAccountDeleteCodeResult.Unavailable
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Sent with flowId "ab" reserves 4 + 6 for the string, plus the long and channel sizes, plus 4
     * for the tag; variants without a payload need only the tag.
     */
    override fun allocationSize(value: AuthAccountDeleteCodeResult) = when(value) {
        is AuthAccountDeleteCodeResult.Sent -> (
                // Summing up all Type-specific allocation sizes
                FfiConverterString.allocationSize(value.flowId) +
                FfiConverterLong.allocationSize(value.cooldownSecs) +
                FfiConverterTypeAuthDeleteChannel.allocationSize(value.channel) +
                // The Enum itself, so we can read the Type correctly.
                4UL
        )
        is AuthAccountDeleteCodeResult.NoContact -> 4UL
        is AuthAccountDeleteCodeResult.Unauthorized -> 4UL
        is AuthAccountDeleteCodeResult.RateLimited -> 4UL
        is AuthAccountDeleteCodeResult.Unavailable -> 4UL
    }

    override fun write(value: AuthAccountDeleteCodeResult, buf: ByteBuffer) {
        when(value) {
            is AuthAccountDeleteCodeResult.Sent -> {
                // The tag goes first so that read can choose the variant before reading any
                // fields.
                buf.putInt(1)
                FfiConverterString.write(value.flowId, buf)
                FfiConverterLong.write(value.cooldownSecs, buf)
                FfiConverterTypeAuthDeleteChannel.write(value.channel, buf)
                Unit
            }
            is AuthAccountDeleteCodeResult.NoContact -> {
                buf.putInt(2)
                Unit
            }
            is AuthAccountDeleteCodeResult.Unauthorized -> {
                buf.putInt(3)
                Unit
            }
            is AuthAccountDeleteCodeResult.RateLimited -> {
                buf.putInt(4)
                Unit
            }
            is AuthAccountDeleteCodeResult.Unavailable -> {
                buf.putInt(5)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
