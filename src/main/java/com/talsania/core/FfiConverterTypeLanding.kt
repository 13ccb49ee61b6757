/*
 * Encodes the Landing sealed type as a 4-byte int tag naming the variant, followed by that
 * variant's payload if it has one. Home (1) and Work (3) carry nothing, Chat (2) carries a
 * sessionId string and Studio (4) carries an optional workId. read, allocationSize and write share
 * this tag numbering and must change together.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeLanding: FfiConverterRustBuffer<Landing> {
    override fun read(buf: ByteBuffer): Landing {
        // Any tag outside 1 to 4, such as 0 or 5, is rejected with a RuntimeException rather than
        // mapped to a default variant.
        return when (buf.getInt()) {
            1 -> Landing.Home
            2 -> Landing.Chat(
                FfiConverterString.read(buf),
                )
            3 -> Landing.Work
            4 -> Landing.Studio(
                FfiConverterOptionalString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant pays 4 bytes for its tag, so Home and Work total exactly 4. Chat and Studio
     * add their payload's size on top.
     */
    override fun allocationSize(value: Landing): ULong {
        return when(value) {
            is Landing.Home -> (
                    4UL
                    )
            is Landing.Chat -> (
                    FfiConverterString.allocationSize(value.`sessionId`)
                    + 4UL
                    )
            is Landing.Work -> (
                    4UL
                    )
            is Landing.Studio -> (
                    FfiConverterOptionalString.allocationSize(value.`workId`)
                    + 4UL
                    )
        }
    }

    override fun write(value: Landing, buf: ByteBuffer) {
        when(value) {
            is Landing.Home -> {
                buf.putInt(1)
                Unit
            }
            is Landing.Chat -> {
                buf.putInt(2)
                FfiConverterString.write(value.`sessionId`, buf)
                Unit
            }
            is Landing.Work -> {
                buf.putInt(3)
                Unit
            }
            is Landing.Studio -> {
                buf.putInt(4)
                FfiConverterOptionalString.write(value.`workId`, buf)
                Unit
            }
        }
    }
}
