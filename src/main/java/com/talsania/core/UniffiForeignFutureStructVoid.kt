/*
 * Mirrors a native struct holding only a call status, with no return value field; UniffiByValue
 * lets JNA pass it by value, and uniffiSetValue takes over the other instance's callStatus
 * reference.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("callStatus")
public open class UniffiForeignFutureStructVoid(
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureStructVoid) {
        callStatus = other.callStatus
    }

    public class UniffiByValue(
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
    ) : UniffiForeignFutureStructVoid(callStatus), Structure.ByValue
}
