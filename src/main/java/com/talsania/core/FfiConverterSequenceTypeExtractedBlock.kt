/*
 * Reads and writes a list of ExtractedBlock as an Int count followed by the elements, each handled
 * by FfiConverterTypeExtractedBlock, so read and write must keep the same order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeExtractedBlock: FfiConverterRustBuffer<List<ExtractedBlock>> {
    override fun read(buf: ByteBuffer): List<ExtractedBlock> {
        val len = buf.getInt()
        // A negative count makes the List constructor throw here.
        return List<ExtractedBlock>(len) {
            FfiConverterTypeExtractedBlock.read(buf)
        }
    }

    override fun allocationSize(value: List<ExtractedBlock>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeExtractedBlock.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ExtractedBlock>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeExtractedBlock.write(it, buf)
        }
    }
}
