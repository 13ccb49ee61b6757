/*
 * Converts GeoReminderInfo to and from a ByteBuffer as reminderId, lat, lon, radiusM and onEnter,
 * in that order. allocationSize adds up the size of each field so a buffer can be sized before
 * write fills it.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeGeoReminderInfo : FfiConverterRustBuffer<GeoReminderInfo> {
    /**
     * Constructor arguments are positional, so this read order must match both the write order and
     * GeoReminderInfo's parameter order.
     */
    override fun read(buf: ByteBuffer): GeoReminderInfo = GeoReminderInfo(
        FfiConverterLong.read(buf),
        FfiConverterDouble.read(buf),
        FfiConverterDouble.read(buf),
        FfiConverterFloat.read(buf),
        FfiConverterBoolean.read(buf),
    )

    override fun allocationSize(value: GeoReminderInfo) = (
            FfiConverterLong.allocationSize(value.`reminderId`) +
            FfiConverterDouble.allocationSize(value.`lat`) +
            FfiConverterDouble.allocationSize(value.`lon`) +
            FfiConverterFloat.allocationSize(value.`radiusM`) +
            FfiConverterBoolean.allocationSize(value.`onEnter`)
    )

    override fun write(value: GeoReminderInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.`reminderId`, buf)
        FfiConverterDouble.write(value.`lat`, buf)
        FfiConverterDouble.write(value.`lon`, buf)
        FfiConverterFloat.write(value.`radiusM`, buf)
        FfiConverterBoolean.write(value.`onEnter`, buf)
    }
}
