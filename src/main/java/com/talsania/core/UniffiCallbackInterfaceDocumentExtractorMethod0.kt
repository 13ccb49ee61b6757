/*
 * JNA callback taking an object handle and a request buffer, writing a single byte result through
 * a ByteByReference.
 */
package com.talsania.core

import com.sun.jna.ptr.ByteByReference

internal
interface UniffiCallbackInterfaceDocumentExtractorMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `request`: RustBuffer.ByValue,
        `uniffiOutReturn`: ByteByReference,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
