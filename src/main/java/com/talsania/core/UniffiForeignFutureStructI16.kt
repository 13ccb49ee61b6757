/*
 * A JNA struct that carries a Short result and the UniffiRustCallStatus of the call, laid out in
 * FieldOrder. uniffiSetValue copies both fields across, and UniffiByValue is the form passed by
 * value.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
public open class UniffiForeignFutureStructI16(
    @JvmField internal var returnValue: Short = 0.toShort(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI16) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    public class UniffiByValue(
        returnValue: Short = 0.toShort(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()
    ) : UniffiForeignFutureStructI16(returnValue, callStatus), Structure.ByValue
}
