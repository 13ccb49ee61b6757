/*
 * JNA callback taking an object handle and a request buffer, writing its result into a RustBuffer.
 */
package com.talsania.core

internal
interface UniffiCallbackInterfaceSchedulerMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `request`: RustBuffer.ByValue,
        `uniffiOutReturn`: RustBuffer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
