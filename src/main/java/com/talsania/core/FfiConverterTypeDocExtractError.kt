package com.talsania.core

import java.nio.ByteBuffer

/**
 * Tags 1 and 2 must agree across read, write and allocationSize, and unknown tags throw.
 */
public object FfiConverterTypeDocExtractError : FfiConverterRustBuffer<DocExtractException> {
    override fun read(buf: ByteBuffer): DocExtractException {
        
            return when(buf.getInt()) {
            1 -> DocExtractException.Unsupported()
            // Unreadable carries one string after its tag, while Unsupported has no payload.
            2 -> DocExtractException.Unreadable(
                FfiConverterString.read(buf),
                )
                else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
            }
        
    }

    /**
     * For example, Unsupported needs 4 bytes, just the Int tag.
     */
    override fun allocationSize(value: DocExtractException) = when(value) {
        is DocExtractException.Unsupported -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is DocExtractException.Unreadable -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`detail`)
        )
    }

    override fun write(value: DocExtractException, buf: ByteBuffer) {
        when(value) {
            is DocExtractException.Unsupported -> {
                buf.putInt(1)
                Unit
            }
            is DocExtractException.Unreadable -> {
                buf.putInt(2)
                FfiConverterString.write(value.`detail`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
