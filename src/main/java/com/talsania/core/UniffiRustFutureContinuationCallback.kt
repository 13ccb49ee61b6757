package com.talsania.core

// FFI type for Rust future continuations
internal interface UniffiRustFutureContinuationCallback: com.sun.jna.Callback {
    /**
     * The Long and Byte types fix the native argument widths this callback must match.
     */
    fun callback(`data`: Long,`pollResult`: Byte,)
}
