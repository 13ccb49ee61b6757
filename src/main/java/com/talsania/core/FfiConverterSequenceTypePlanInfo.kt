/*
 * Serializes lists of PlanInfo with a leading element count, so read, write and allocationSize all
 * follow the same count-then-items layout.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePlanInfo: FfiConverterRustBuffer<List<PlanInfo>> {
    override fun read(buf: ByteBuffer): List<PlanInfo> {
        val len = buf.getInt()
        return List<PlanInfo>(len) {
            FfiConverterTypePlanInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<PlanInfo>): ULong {
        val sizeForLength = 4UL
        // This total matches the layout that write emits: three items of 5 bytes each give 4 + 15
        // = 19.
        val sizeForItems = value.map { FfiConverterTypePlanInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PlanInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypePlanInfo.write(it, buf)
        }
    }
}
