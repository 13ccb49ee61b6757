package com.talsania.core

import com.sun.jna.Structure

// Handle of a foreign future passed to Rust, with the callback that frees it.
@Structure.FieldOrder("handle", "free")
open class UniffiForeignFuture(
    @JvmField var handle: Long = 0,
    @JvmField var free: UniffiForeignFutureFree? = null,
) : Structure() {

    /**
     * This copies both fields from other, and nothing is freed or checked here.
     */
    internal fun uniffiSetValue(other: UniffiForeignFuture) {
        handle = other.handle
        free = other.free
    }

    /**
     * JNA passes this variant by value instead of by pointer.
     */
    class UniffiByValue(
        handle: Long = 0, 
        free: UniffiForeignFutureFree? = null,
    ): UniffiForeignFuture(handle, free), Structure.ByValue
}
