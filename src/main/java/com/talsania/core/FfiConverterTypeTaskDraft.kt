/*
 * Converts a TaskDraft to and from a ByteBuffer as title, optional note, optional dueAt, the
 * allDay flag, a priority string and an Int leadMin. allocationSize totals each field's encoded
 * size for write, and read must consume the same sequence.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaskDraft: FfiConverterRustBuffer<TaskDraft> {
    override fun read(buf: ByteBuffer): TaskDraft {
        // priority travels as a plain string and is not checked here, so whatever text was written
        // is what read returns.
        return TaskDraft(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterInt.read(buf),
        )
    }

    /**
     * The nullable note and dueAt are sized by their Optional converters rather than being skipped
     * when null.
     */
    override fun allocationSize(value: TaskDraft) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterOptionalString.allocationSize(value.`note`) +
            FfiConverterOptionalLong.allocationSize(value.`dueAt`) +
            FfiConverterBoolean.allocationSize(value.`allDay`) +
            FfiConverterString.allocationSize(value.`priority`) +
            FfiConverterInt.allocationSize(value.`leadMin`)
    )

    override fun write(value: TaskDraft, buf: ByteBuffer) {
        FfiConverterString.write(value.`title`, buf)
        FfiConverterOptionalString.write(value.`note`, buf)
        FfiConverterOptionalLong.write(value.`dueAt`, buf)
        FfiConverterBoolean.write(value.`allDay`, buf)
        FfiConverterString.write(value.`priority`, buf)
        FfiConverterInt.write(value.`leadMin`, buf)
    }
}
