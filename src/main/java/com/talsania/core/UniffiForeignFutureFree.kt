package com.talsania.core

import com.sun.jna.Callback

// Frees the foreign future with this handle.
public interface UniffiForeignFutureFree : Callback {
    fun callback(`handle`: Long)
}
