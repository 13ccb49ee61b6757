/*
 * Mirrors a native struct of a byte returnValue followed by a callStatus, which JNA lays out in
 * the FieldOrder sequence; UniffiByValue is the variant passed by value.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
public open class UniffiForeignFutureStructU8(
    @JvmField internal var returnValue: Byte = 0.toByte(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureStructU8) {
        returnValue = other.returnValue
        // Assigns the other's callStatus object itself, not a copy.
        callStatus = other.callStatus
    }

    public class UniffiByValue(
        returnValue: Byte = 0.toByte(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
    ) : UniffiForeignFutureStructU8(returnValue, callStatus), Structure.ByValue
}
