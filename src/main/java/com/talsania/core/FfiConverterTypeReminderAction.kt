package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeReminderAction : FfiConverterRustBuffer<ReminderAction> {
    override fun read(buf: ByteBuffer): ReminderAction {
        // The tag is a 4-byte Int starting at 1 (Done = 1, Snooze = 2), matching write. Any other
        // value means the buffer is out of step, so it throws instead of guessing a variant.
        return when(buf.getInt()) {
            1 -> ReminderAction.Done
            2 -> ReminderAction.Snooze(
                FfiConverterLong.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Done is only the 4-byte tag; Snooze adds its minutes Long after the tag.
     */
    override fun allocationSize(value: ReminderAction) = when(value) {
        is ReminderAction.Done -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            )
        is ReminderAction.Snooze -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterLong.allocationSize(value.minutes)
            )
    }

    override fun write(value: ReminderAction, buf: ByteBuffer) {
        when(value) {
            is ReminderAction.Done -> {
                buf.putInt(1)
                Unit
            }
            is ReminderAction.Snooze -> {
                buf.putInt(2)
                FfiConverterLong.write(value.minutes, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
