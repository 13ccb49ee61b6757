/*
 * Converts GeofenceRequest to and from a ByteBuffer as seven fields with no names or tags, so each
 * side decodes by position alone. The layout is GeoReminderInfo's with taskId inserted after
 * reminderId and title added at the end.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeGeofenceRequest : FfiConverterRustBuffer<GeofenceRequest> {
    /**
     * lat and lon are adjacent Doubles, so swapping them here or in write would still compile and
     * run, silently exchanging the coordinates.
     */
    override fun read(buf: ByteBuffer): GeofenceRequest = GeofenceRequest(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterDouble.read(buf),
        FfiConverterDouble.read(buf),
        FfiConverterFloat.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: GeofenceRequest) = (
            FfiConverterLong.allocationSize(value.`reminderId`) +
            FfiConverterString.allocationSize(value.`taskId`) +
            FfiConverterDouble.allocationSize(value.`lat`) +
            FfiConverterDouble.allocationSize(value.`lon`) +
            FfiConverterFloat.allocationSize(value.`radiusM`) +
            FfiConverterBoolean.allocationSize(value.`onEnter`) +
            FfiConverterString.allocationSize(value.`title`)
    )

    override fun write(value: GeofenceRequest, buf: ByteBuffer) {
        FfiConverterLong.write(value.`reminderId`, buf)
        FfiConverterString.write(value.`taskId`, buf)
        FfiConverterDouble.write(value.`lat`, buf)
        FfiConverterDouble.write(value.`lon`, buf)
        FfiConverterFloat.write(value.`radiusM`, buf)
        FfiConverterBoolean.write(value.`onEnter`, buf)
        FfiConverterString.write(value.`title`, buf)
    }
}
