/*
 * Sealed error type with a single Failure variant, whose companion handler lifts a failed Rust
 * call's error buffer into a CoreException through FfiConverterTypeCoreException.
 */
package com.talsania.core

sealed class CoreException(message: String): Exception(message) {
        // Each variant is a nested class
        class Failure(message: String) : CoreException(message)
        

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<CoreException> {
        override fun lift(error_buf: RustBuffer.ByValue): CoreException = FfiConverterTypeCoreException.lift(error_buf)
    }
}
