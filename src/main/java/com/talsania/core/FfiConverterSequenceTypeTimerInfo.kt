/*
 * Maps List<TimerInfo> to a length-prefixed byte sequence and back. Each element passes through
 * FfiConverterTypeTimerInfo in list order.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeTimerInfo: FfiConverterRustBuffer<List<TimerInfo>> {
    override fun read(buf: ByteBuffer): List<TimerInfo> {
        // Reading advances buf past the count and then past each element, so buf must start
        // positioned at the count.
        val len = buf.getInt()
        return List<TimerInfo>(len) {
            FfiConverterTypeTimerInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<TimerInfo>): ULong {
        // These four bytes match the Int written by putInt and read by getInt.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTimerInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimerInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTimerInfo.write(it, buf)
        }
    }
}
