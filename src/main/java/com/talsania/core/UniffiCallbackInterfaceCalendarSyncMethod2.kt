/*
 * JNA callback taking an object handle and a fromMs–toMs range, writing its result into a
 * RustBuffer.
 */
package com.talsania.core

internal
interface UniffiCallbackInterfaceCalendarSyncMethod2 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `fromMs`: Long,
        `toMs`: Long,
        `uniffiOutReturn`: RustBuffer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
