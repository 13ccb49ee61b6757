/*
 * JNA callback taking an object handle and a modelId buffer, writing its result through a Pointer.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal
interface UniffiCallbackInterfaceDownloaderMethod1 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `modelId`: RustBuffer.ByValue,
        `uniffiOutReturn`: Pointer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
