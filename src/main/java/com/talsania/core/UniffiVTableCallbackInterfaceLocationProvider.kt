/*
 * Lays out, as a JNA structure, the LocationProvider table of native callbacks: lastKnown, then a
 * free callback; the names must match FieldOrder exactly.
 */
package com.talsania.core

import com.sun.jna.Structure

/** Native function table for the LocationProvider callback interface. */
@Structure.FieldOrder("lastKnown", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceLocationProvider(
    @JvmField internal var lastKnown: UniffiCallbackInterfaceLocationProviderMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    ) : com.sun.jna.Structure() {
    /**
     * This is the ByValue variant, so JNA copies the table into the call instead of passing its
     * address.
     */
    class UniffiByValue(
        lastKnown: UniffiCallbackInterfaceLocationProviderMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceLocationProvider(
        lastKnown,
        uniffiFree,
    ), com.sun.jna.Structure.ByValue

    /**
     * Overwrites both callbacks with those of other.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceLocationProvider) {
        lastKnown = other.lastKnown
        uniffiFree = other.uniffiFree
    }

}
