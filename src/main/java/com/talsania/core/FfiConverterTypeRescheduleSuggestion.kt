/*
 * Serializes a RescheduleSuggestion as task id, title, current due, suggested due and reason, in
 * that order for read, allocationSize and write alike. The reason goes through the enum converter
 * as a 4-byte tag.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeRescheduleSuggestion: FfiConverterRustBuffer<RescheduleSuggestion> {
    override fun read(buf: ByteBuffer): RescheduleSuggestion {
        // currentDue and suggestedDue are both Longs read back to back. Swapping them here or in
        // write would raise no error and would only reverse the two times.
        return RescheduleSuggestion(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypeRescheduleReason.read(buf),
        )
    }

    override fun allocationSize(value: RescheduleSuggestion) = (
            FfiConverterString.allocationSize(value.taskId) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterLong.allocationSize(value.currentDue) +
            FfiConverterLong.allocationSize(value.suggestedDue) +
            FfiConverterTypeRescheduleReason.allocationSize(value.reason)
    )

    override fun write(value: RescheduleSuggestion, buf: ByteBuffer) {
            FfiConverterString.write(value.taskId, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterLong.write(value.currentDue, buf)
            FfiConverterLong.write(value.suggestedDue, buf)
            FfiConverterTypeRescheduleReason.write(value.reason, buf)
    }
}
