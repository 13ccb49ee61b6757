/*
 * Converts SessionInfo to and from bytes as id, title, creation time, assistant kind and optional
 * last message, in one order shared by read, allocationSize and write.
 */
package com.talsania.core

import java.nio.ByteBuffer

object FfiConverterTypeSessionInfo: FfiConverterRustBuffer<SessionInfo> {
    override fun read(buf: ByteBuffer): SessionInfo {
        // id and title are both plain strings read in turn, so their order here must match write
        // exactly. Otherwise the two would trade places without any error.
        return SessionInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypeAssistantKind.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: SessionInfo) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterLong.allocationSize(value.createdAt) +
            FfiConverterTypeAssistantKind.allocationSize(value.assistant) +
            FfiConverterOptionalString.allocationSize(value.lastMessage)
    )

    override fun write(value: SessionInfo, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterLong.write(value.createdAt, buf)
            FfiConverterTypeAssistantKind.write(value.assistant, buf)
            FfiConverterOptionalString.write(value.lastMessage, buf)
    }
}
