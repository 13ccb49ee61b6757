package com.talsania.core

import java.nio.ByteBuffer

/**
 * Tags 1–6 map to Idle, Downloading, Verifying, Ready, Retrying and Failed. The Rust side uses the
 * same numbering, so renumbering breaks decoding of existing values.
 */
public object FfiConverterTypeDownloadState : FfiConverterRustBuffer<DownloadState> {
    override fun read(buf: ByteBuffer): DownloadState {
        
            // Any tag outside 1–6 throws rather than falling back to a default state.
            return when(buf.getInt()) {
            1 -> DownloadState.Idle
            2 -> DownloadState.Downloading(
                FfiConverterFloat.read(buf),
                )
            3 -> DownloadState.Verifying
            4 -> DownloadState.Ready(
                FfiConverterString.read(buf),
                )
            // The Retrying payload order is attempt, total, progress, reason, and write must emit
            // the same order.
            5 -> DownloadState.Retrying(
                FfiConverterUByte.read(buf),
                FfiConverterUByte.read(buf),
                FfiConverterFloat.read(buf),
                FfiConverterString.read(buf),
                )
            6 -> DownloadState.Failed(
                FfiConverterString.read(buf),
                )
                else -> throw RuntimeException("invalid enum value, something is very wrong!!")
            }
        
    }

    /**
     * Idle and Verifying are 4 bytes (tag only), and the other variants add their payload sizes.
     */
    override fun allocationSize(value: DownloadState) = when(value) {
        is DownloadState.Idle -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is DownloadState.Downloading -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterFloat.allocationSize(value.`progress`)
        )
        is DownloadState.Verifying -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is DownloadState.Ready -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`localPath`)
        )
        is DownloadState.Retrying -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterUByte.allocationSize(value.`attempt`)
            + FfiConverterUByte.allocationSize(value.`total`)
            + FfiConverterFloat.allocationSize(value.`progress`)
            + FfiConverterString.allocationSize(value.`reason`)
        )
        is DownloadState.Failed -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`reason`)
        )
    }

    /**
     * Each branch writes its tag before its fields, because read picks the variant from that tag.
     */
    override fun write(value: DownloadState, buf: ByteBuffer) {
        when(value) {
            is DownloadState.Idle -> {
                buf.putInt(1)
                Unit
            }
            is DownloadState.Downloading -> {
                buf.putInt(2)
                FfiConverterFloat.write(value.`progress`, buf)
                Unit
            }
            is DownloadState.Verifying -> {
                buf.putInt(3)
                Unit
            }
            is DownloadState.Ready -> {
                buf.putInt(4)
                FfiConverterString.write(value.`localPath`, buf)
                Unit
            }
            is DownloadState.Retrying -> {
                buf.putInt(5)
                // attempt and total are single UBytes, so each is limited to 0–255.
                FfiConverterUByte.write(value.`attempt`, buf)
                FfiConverterUByte.write(value.`total`, buf)
                FfiConverterFloat.write(value.`progress`, buf)
                FfiConverterString.write(value.`reason`, buf)
                Unit
            }
            is DownloadState.Failed -> {
                buf.putInt(6)
                FfiConverterString.write(value.`reason`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
