package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeCoreException : FfiConverterRustBuffer<CoreException> {
    override fun read(buf: ByteBuffer): CoreException {
        
            // The leading Int selects the variant. Only 1 (Failure, read with a following string)
            // is known; any other value throws.
            return when(buf.getInt()) {
            1 -> CoreException.Failure(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        
    }

    override fun allocationSize(value: CoreException): ULong {
        // Only the Int that specifies the variant is written
        return 4UL
    }
    
    /**
     * Writes only the variant tag, which matches the 4 bytes reported by allocationSize.
     */
    override fun write(value: CoreException, buf: ByteBuffer) {
        when(value) {
            is CoreException.Failure -> {
                buf.putInt(1)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
