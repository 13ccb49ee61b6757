/*
 * Encodes and decodes lists of ModelInfo over a ByteBuffer, with the item count first so that read
 * knows how many FfiConverterTypeModelInfo reads to make.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeModelInfo: FfiConverterRustBuffer<List<ModelInfo>> {
    override fun read(buf: ByteBuffer): List<ModelInfo> {
        val len = buf.getInt()
        // Each element read advances the buffer position, so items come back in the order write
        // put them.
        return List<ModelInfo>(len) {
            FfiConverterTypeModelInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<ModelInfo>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeModelInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ModelInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeModelInfo.write(it, buf)
        }
    }
}
