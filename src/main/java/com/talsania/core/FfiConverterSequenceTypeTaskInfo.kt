/*
 * Encodes List<TaskInfo> as an Int count followed by each element encoded by
 * FfiConverterTypeTaskInfo. allocationSize adds up the same pieces that write emits.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeTaskInfo: FfiConverterRustBuffer<List<TaskInfo>> {
    override fun read(buf: ByteBuffer): List<TaskInfo> {
        val len = buf.getInt()
        return List<TaskInfo>(len) {
            FfiConverterTypeTaskInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<TaskInfo>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTaskInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaskInfo>, buf: ByteBuffer) {
        // An empty list writes only the four count bytes.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTaskInfo.write(it, buf)
        }
    }
}
