/*
 * Mirrors a native struct holding a 64-bit returnValue followed by a callStatus. JNA can read it
 * through a pointer or, via UniffiByValue, pass it by value.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
public open class UniffiForeignFutureStructU64(
    @JvmField internal var returnValue: Long = 0.toLong(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureStructU64) {
        returnValue = other.returnValue
        // Shares the same ByValue object rather than duplicating it.
        callStatus = other.callStatus
    }

    public class UniffiByValue(
        returnValue: Long = 0.toLong(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
    ) : UniffiForeignFutureStructU64(returnValue, callStatus), Structure.ByValue
}
