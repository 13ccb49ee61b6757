/*
 * Serializes a CalEvent as taskId and title strings, startMs and endMs Longs, an allDay flag, and
 * an optional note, in that order. read passes the decoded fields positionally to the constructor,
 * so it depends on the sequence that write emits.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeCalEvent : FfiConverterRustBuffer<CalEvent> {
    override fun read(buf: ByteBuffer): CalEvent {
        return CalEvent(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The strings make the size vary per event, so it has to be computed from this value before a
     * buffer is allocated for write.
     */
    override fun allocationSize(value: CalEvent) = (
            FfiConverterString.allocationSize(value.`taskId`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterLong.allocationSize(value.`startMs`) +
            FfiConverterLong.allocationSize(value.`endMs`) +
            FfiConverterBoolean.allocationSize(value.`allDay`) +
            FfiConverterOptionalString.allocationSize(value.`note`)
    )

    override fun write(value: CalEvent, buf: ByteBuffer) {
            FfiConverterString.write(value.`taskId`, buf)
            FfiConverterString.write(value.`title`, buf)
            FfiConverterLong.write(value.`startMs`, buf)
            FfiConverterLong.write(value.`endMs`, buf)
            FfiConverterBoolean.write(value.`allDay`, buf)
            // note is the only field that can be null, which is why it goes through the
            // optional-string converter rather than FfiConverterString.
            FfiConverterOptionalString.write(value.`note`, buf)
    }
}
