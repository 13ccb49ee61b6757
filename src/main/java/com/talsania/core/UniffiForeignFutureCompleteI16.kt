package com.talsania.core

import com.sun.jna.Callback

// Completes a foreign future with an i16 result.
internal
interface UniffiForeignFutureCompleteI16 : Callback {
    /**
     * result is a by-value struct holding the i16, not a pointer to one.
     */
    fun callback(`callbackData`: Long,
        `result`: UniffiForeignFutureStructI16.UniffiByValue,
    )
}
