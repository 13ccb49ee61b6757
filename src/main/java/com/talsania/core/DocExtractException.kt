/*
 * Sealed exception with two extraction-failure cases. Its companion is the UniFFI error handler,
 * which turns a Rust error buffer into the matching Kotlin subclass via
 * FfiConverterTypeDocExtractError.
 */
package com.talsania.core

/**
 * Why a given file couldn't be turned into plain text.
 */
sealed class DocExtractException : Exception() {
    class Unsupported : DocExtractException() {
        override val message
            get() = ""
    }
    
    class Unreadable(
        val `detail`: kotlin.String
    ) : DocExtractException() {
        /**
         * The message is built from the detail text in the form detail=<value>.
         */
        override val message
            get() = "detail=${ `detail` }"
    }
    
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<DocExtractException> {
        override fun lift(error_buf: RustBuffer.ByValue): DocExtractException = FfiConverterTypeDocExtractError.lift(error_buf)
    }
}
