/*
 * JNA callback taking an object handle and a request buffer, writing its result through a Pointer.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal
interface UniffiCallbackInterfaceDownloaderMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `request`: RustBuffer.ByValue,
        `uniffiOutReturn`: Pointer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
