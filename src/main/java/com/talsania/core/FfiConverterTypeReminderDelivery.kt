/*
 * Turns a ReminderDelivery into a flat byte sequence and back, one field at a time in a fixed
 * order: reminder id, task id, title, spoken text, purpose, origin session id, online-TTS flag,
 * then the optional SMS part. read, allocationSize and write each walk that same sequence, so all
 * three must change together when a field is added, removed or moved.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeReminderDelivery: FfiConverterRustBuffer<ReminderDelivery> {
    override fun read(buf: ByteBuffer): ReminderDelivery {
        // Values are decoded in the order write emits them and passed by position. Swapping two
        // same-typed fields, such as title and purpose, would load them silently into the wrong
        // slots.
        return ReminderDelivery(
            FfiConverterLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalTypeSmsDelivery.read(buf),
        )
    }

    override fun allocationSize(value: ReminderDelivery) = (
            FfiConverterLong.allocationSize(value.reminderId) +
            FfiConverterOptionalString.allocationSize(value.taskId) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterOptionalString.allocationSize(value.spokenText) +
            FfiConverterString.allocationSize(value.purpose) +
            FfiConverterOptionalString.allocationSize(value.originSessionId) +
            FfiConverterBoolean.allocationSize(value.allowOnlineTts) +
            FfiConverterOptionalTypeSmsDelivery.allocationSize(value.sms)
    )

    override fun write(value: ReminderDelivery, buf: ByteBuffer) {
            FfiConverterLong.write(value.reminderId, buf)
            FfiConverterOptionalString.write(value.taskId, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterOptionalString.write(value.spokenText, buf)
            FfiConverterString.write(value.purpose, buf)
            FfiConverterOptionalString.write(value.originSessionId, buf)
            FfiConverterBoolean.write(value.allowOnlineTts, buf)
            FfiConverterOptionalTypeSmsDelivery.write(value.sms, buf)
    }
}
