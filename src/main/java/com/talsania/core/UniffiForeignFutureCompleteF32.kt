package com.talsania.core

import com.sun.jna.Callback

// Completes a foreign future with an f32 result.
internal
interface UniffiForeignFutureCompleteF32 : Callback {
    /**
     * result is a by-value struct holding the f32, not a pointer to one.
     */
    fun callback(`callbackData`: Long,
        `result`: UniffiForeignFutureStructF32.UniffiByValue,
    )
}
