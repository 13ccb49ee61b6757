/*
 * Serializes a ScheduleRequest field by field: reminder id, task id, fire time, clock, exactness,
 * purpose, title, spoken text and origin session id. read, allocationSize and write must keep this
 * one order, since the bytes carry no field names and each value is found only by its position.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeScheduleRequest: FfiConverterRustBuffer<ScheduleRequest> {
    override fun read(buf: ByteBuffer): ScheduleRequest {
        // The two enums are read through their own converters, so a bad clock or exactness tag
        // stops the whole read with a RuntimeException before the request is built.
        return ScheduleRequest(
            FfiConverterLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypeScheduleClock.read(buf),
            FfiConverterTypeScheduleExactness.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The clock and exactness tags add 4 bytes each, and every other field adds whatever its
     * converter reports.
     */
    override fun allocationSize(value: ScheduleRequest) = (
            FfiConverterLong.allocationSize(value.reminderId) +
            FfiConverterOptionalString.allocationSize(value.taskId) +
            FfiConverterLong.allocationSize(value.fireAt) +
            FfiConverterTypeScheduleClock.allocationSize(value.clock) +
            FfiConverterTypeScheduleExactness.allocationSize(value.exactness) +
            FfiConverterString.allocationSize(value.purpose) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterOptionalString.allocationSize(value.spokenText) +
            FfiConverterOptionalString.allocationSize(value.originSessionId)
    )

    override fun write(value: ScheduleRequest, buf: ByteBuffer) {
            FfiConverterLong.write(value.reminderId, buf)
            FfiConverterOptionalString.write(value.taskId, buf)
            FfiConverterLong.write(value.fireAt, buf)
            FfiConverterTypeScheduleClock.write(value.clock, buf)
            FfiConverterTypeScheduleExactness.write(value.exactness, buf)
            FfiConverterString.write(value.purpose, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterOptionalString.write(value.spokenText, buf)
            FfiConverterOptionalString.write(value.originSessionId, buf)
    }
}
