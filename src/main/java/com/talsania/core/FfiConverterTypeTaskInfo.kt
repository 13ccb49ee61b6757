/*
 * Serializes a TaskInfo, fourteen fields, into a ByteBuffer and back. The layout is purely
 * positional: read takes the fields in the order the TaskInfo constructor expects, and
 * allocationSize sums each field's encoded size so the caller can reserve space. write emits the
 * fields in that same order, so all three members must be edited together.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaskInfo: FfiConverterRustBuffer<TaskInfo> {
    override fun read(buf: ByteBuffer): TaskInfo {
        // Several neighbouring fields share a type, such as the two optional Longs startAt and
        // dueAt or the strings priority, status and source. Swapping two of them would not fail
        // while reading; it would silently exchange their values.
        return TaskInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * The nullable note, startAt, dueAt and listId are sized by their Optional converters rather
     * than being skipped when null.
     */
    override fun allocationSize(value: TaskInfo) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterOptionalString.allocationSize(value.`note`) +
            FfiConverterOptionalLong.allocationSize(value.`startAt`) +
            FfiConverterOptionalLong.allocationSize(value.`dueAt`) +
            FfiConverterBoolean.allocationSize(value.`allDay`) +
            FfiConverterString.allocationSize(value.`priority`) +
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterString.allocationSize(value.`source`) +
            FfiConverterOptionalString.allocationSize(value.`listId`) +
            FfiConverterBoolean.allocationSize(value.`hasRecurrence`) +
            FfiConverterString.allocationSize(value.`tz`) +
            FfiConverterInt.allocationSize(value.`leadMin`) +
            FfiConverterUInt.allocationSize(value.`deferredCount`)
    )

    override fun write(value: TaskInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterOptionalString.write(value.`note`, buf)
        FfiConverterOptionalLong.write(value.`startAt`, buf)
        FfiConverterOptionalLong.write(value.`dueAt`, buf)
        FfiConverterBoolean.write(value.`allDay`, buf)
        FfiConverterString.write(value.`priority`, buf)
        FfiConverterString.write(value.`status`, buf)
        FfiConverterString.write(value.`source`, buf)
        FfiConverterOptionalString.write(value.`listId`, buf)
        FfiConverterBoolean.write(value.`hasRecurrence`, buf)
        FfiConverterString.write(value.`tz`, buf)
        FfiConverterInt.write(value.`leadMin`, buf)
        // deferredCount goes through the UInt converter, unlike leadMin, which is written as a
        // signed Int.
        FfiConverterUInt.write(value.`deferredCount`, buf)
    }
}
