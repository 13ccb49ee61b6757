/*
 * JNA callback taking an object handle and an event buffer, writing its result through a Pointer.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal
interface UniffiCallbackInterfaceEventListenerMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `event`: RustBuffer.ByValue,
        `uniffiOutReturn`: Pointer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
