/*
 * Lifts every CALL_ERROR status into the same generic InternalException, freeing the error buffer
 * without reading it.
 */
package com.talsania.core

public object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
