/*
 * A nullable TaskInfo travels as a leading tag byte, zero for null and one for a value, with the
 * value's own encoding delegated to FfiConverterTypeTaskInfo.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTaskInfo: FfiConverterRustBuffer<TaskInfo?> {
    override fun read(buf: ByteBuffer): TaskInfo? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTaskInfo.read(buf)
    }

    /**
     * The size is the tag byte plus the inner size, matching what write emits.
     */
    override fun allocationSize(value: TaskInfo?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeTaskInfo.allocationSize(value)
        }
    }

    override fun write(value: TaskInfo?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTaskInfo.write(value, buf)
        }
    }
}
