package com.talsania.core

import com.sun.jna.Callback

// Completes a foreign future with an f64 result.
internal
interface UniffiForeignFutureCompleteF64 : Callback {
    /**
     * result is a by-value struct holding the f64, not a pointer to one.
     */
    fun callback(`callbackData`: Long,
        `result`: UniffiForeignFutureStructF64.UniffiByValue,
    )
}
