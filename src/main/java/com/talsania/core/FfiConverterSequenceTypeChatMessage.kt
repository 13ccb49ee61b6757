/*
 * Moves a List<ChatMessage> through a RustBuffer as an Int count and the messages one after
 * another via FfiConverterTypeChatMessage, keeping list order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeChatMessage: FfiConverterRustBuffer<List<ChatMessage>> {
    override fun read(buf: ByteBuffer): List<ChatMessage> {
        val len = buf.getInt()
        return List<ChatMessage>(len) {
            FfiConverterTypeChatMessage.read(buf)
        }
    }

    override fun allocationSize(value: List<ChatMessage>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeChatMessage.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * read uses the count written here to know how many messages follow.
     */
    override fun write(value: List<ChatMessage>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeChatMessage.write(it, buf)
        }
    }
}
