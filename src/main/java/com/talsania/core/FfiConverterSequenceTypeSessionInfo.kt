/*
 * Serializes and parses List<SessionInfo> as an Int count followed by the elements in list order,
 * with FfiConverterTypeSessionInfo handling each element.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeSessionInfo: FfiConverterRustBuffer<List<SessionInfo>> {
    override fun read(buf: ByteBuffer): List<SessionInfo> {
        val len = buf.getInt()
        return List<SessionInfo>(len) {
            FfiConverterTypeSessionInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<SessionInfo>): ULong {
        val sizeForLength = 4UL
        // For example, three elements sized 8, 12 and 5 bytes give 4 + 25 = 29 bytes.
        val sizeForItems = value.map { FfiConverterTypeSessionInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SessionInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSessionInfo.write(it, buf)
        }
    }
}
