/*
 * Converts TimerInfo to and from a ByteBuffer as four Long fields in the order reminderId,
 * durationMs, startedAt, fireAt. read, allocationSize and write must keep that order, because the
 * buffer carries no field names.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeTimerInfo : FfiConverterRustBuffer<TimerInfo> {
    /**
     * Constructor arguments are positional, so these reads must follow the same order as the
     * writes in write.
     */
    override fun read(buf: ByteBuffer) = TimerInfo(
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
        FfiConverterLong.read(buf),
    )

    override fun allocationSize(value: TimerInfo) = (
            FfiConverterLong.allocationSize(value.reminderId) +
                    FfiConverterLong.allocationSize(value.durationMs) +
                    FfiConverterLong.allocationSize(value.startedAt) +
                    FfiConverterLong.allocationSize(value.fireAt)
            )

    override fun write(value: TimerInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.reminderId, buf)
        FfiConverterLong.write(value.durationMs, buf)
        FfiConverterLong.write(value.startedAt, buf)
        FfiConverterLong.write(value.fireAt, buf)
    }
}
