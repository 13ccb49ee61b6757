/*
 * JNA callback taking an object handle and a Long fileId, writing its result through a Pointer.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal
interface UniffiCallbackInterfaceDocumentExtractorMethod1 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `fileId`: Long,
        `uniffiOutReturn`: Pointer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
