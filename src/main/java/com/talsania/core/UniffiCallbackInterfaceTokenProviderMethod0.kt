/*
 * JNA callback that takes only an object handle and writes its result into a RustBuffer.
 */
package com.talsania.core

internal
interface UniffiCallbackInterfaceTokenProviderMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `uniffiOutReturn`: RustBuffer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
