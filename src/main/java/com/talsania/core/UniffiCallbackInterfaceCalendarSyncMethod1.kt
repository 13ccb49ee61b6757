/*
 * JNA callback taking an object handle and a taskId buffer, writing its result through a Pointer.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal
interface UniffiCallbackInterfaceCalendarSyncMethod1 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `taskId`: RustBuffer.ByValue,
        `uniffiOutReturn`: Pointer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
