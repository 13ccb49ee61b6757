/*
 * Converts lists of PlanQuotaWindowInfo for the buffer: write stores the size as an Int and then
 * each window's bytes, read rebuilds the list from that count, and allocationSize totals the
 * bytes.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePlanQuotaWindowInfo: FfiConverterRustBuffer<List<PlanQuotaWindowInfo>> {
    override fun read(buf: ByteBuffer): List<PlanQuotaWindowInfo> {
        val len = buf.getInt()
        return List<PlanQuotaWindowInfo>(len) {
            FfiConverterTypePlanQuotaWindowInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<PlanQuotaWindowInfo>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypePlanQuotaWindowInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PlanQuotaWindowInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        // Items are written in list iteration order, which is the order read returns them in.
        value.iterator().forEach {
            FfiConverterTypePlanQuotaWindowInfo.write(it, buf)
        }
    }
}
