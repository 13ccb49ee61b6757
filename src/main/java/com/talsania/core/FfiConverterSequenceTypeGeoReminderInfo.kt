/*
 * Converts lists of GeoReminderInfo to and from a byte buffer: write puts the size as an Int, then
 * every element in list order, and read takes that count and decodes that many elements.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeGeoReminderInfo: FfiConverterRustBuffer<List<GeoReminderInfo>> {
    override fun read(buf: ByteBuffer): List<GeoReminderInfo> {
        val len = buf.getInt()
        return List<GeoReminderInfo>(len) {
            FfiConverterTypeGeoReminderInfo.read(buf)
        }
    }

    override fun allocationSize(value: List<GeoReminderInfo>): ULong {
        val sizeForLength = 4UL
        // Adds the per-element sizes to the 4-byte count prefix.
        val sizeForItems = value.map { FfiConverterTypeGeoReminderInfo.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<GeoReminderInfo>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeGeoReminderInfo.write(it, buf)
        }
    }
}
