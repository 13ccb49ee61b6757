/*
 * Turns a RecallInfo into bytes in a ByteBuffer and back: the memoryId as a Long followed by four
 * strings. read, write and allocationSize all follow that same field order.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeRecallInfo: FfiConverterRustBuffer<RecallInfo> {
    override fun read(buf: ByteBuffer): RecallInfo {
        // The four strings are told apart only by position: memoryText, memoryKind, taskId,
        // taskTitle. If they are out of step with write, they would decode without error into the
        // wrong fields.
        return RecallInfo(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the fixed Long for memoryId plus four string terms that each grow with their
     * text.
     */
    override fun allocationSize(value: RecallInfo) = (
            FfiConverterLong.allocationSize(value.memoryId) +
            FfiConverterString.allocationSize(value.memoryText) +
            FfiConverterString.allocationSize(value.memoryKind) +
            FfiConverterString.allocationSize(value.taskId) +
            FfiConverterString.allocationSize(value.taskTitle)
    )

    override fun write(value: RecallInfo, buf: ByteBuffer) {
        FfiConverterLong.write(value.memoryId, buf)
        FfiConverterString.write(value.memoryText, buf)
        FfiConverterString.write(value.memoryKind, buf)
        FfiConverterString.write(value.taskId, buf)
        FfiConverterString.write(value.taskTitle, buf)
    }
}
