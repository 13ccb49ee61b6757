/*
 * Converts a ChatMessage to and from a ByteBuffer by passing each of its six fields, in a fixed
 * order, to the converter for that field's type. The buffer holds no field names or tags, only the
 * bytes each field converter emits one after another. For that reason read and write must walk the
 * fields in the same order. allocationSize sums the same six per-field sizes so a caller can size
 * the buffer before write.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeChatMessage: FfiConverterRustBuffer<ChatMessage> {
    override fun read(buf: ByteBuffer): ChatMessage {
        // Arguments are passed positionally, so their order must match both the ChatMessage
        // constructor's parameter order and the order write uses. Swapping the two String reads
        // would silently exchange role and content.
        return ChatMessage(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalTypeAssistantKind.read(buf),
            FfiConverterSequenceTypeKbSource.read(buf),
            FfiConverterSequenceTypeAttachment.read(buf),
        )
    }

    override fun allocationSize(value: ChatMessage) = (
            FfiConverterString.allocationSize(value.role) +
            FfiConverterString.allocationSize(value.content) +
            FfiConverterLong.allocationSize(value.createdAt) +
            FfiConverterOptionalTypeAssistantKind.allocationSize(value.assistant) +
            FfiConverterSequenceTypeKbSource.allocationSize(value.kbSources) +
            FfiConverterSequenceTypeAttachment.allocationSize(value.attachments)
    )

    override fun write(value: ChatMessage, buf: ByteBuffer) {
        FfiConverterString.write(value.role, buf)
        FfiConverterString.write(value.content, buf)
        FfiConverterLong.write(value.createdAt, buf)
        FfiConverterOptionalTypeAssistantKind.write(value.assistant, buf)
        FfiConverterSequenceTypeKbSource.write(value.kbSources, buf)
        FfiConverterSequenceTypeAttachment.write(value.attachments, buf)
    }
}
