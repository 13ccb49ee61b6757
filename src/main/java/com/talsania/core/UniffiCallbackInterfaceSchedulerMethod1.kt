/*
 * JNA callback taking an object handle and a Long reminderId, writing its result through a
 * Pointer.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal
interface UniffiCallbackInterfaceSchedulerMethod1 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `reminderId`: Long,
        `uniffiOutReturn`: Pointer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
