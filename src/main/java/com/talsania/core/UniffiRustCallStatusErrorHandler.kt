package com.talsania.core

// Lifts an error value from the call status's Rust buffer

public interface UniffiRustCallStatusErrorHandler<E> {
    /**
     * Implementations turn the error buffer into a value of the error type E.
     */
    public fun lift(error_buf: RustBuffer.ByValue): E;
}
