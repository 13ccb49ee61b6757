/*
 * Lays out, as a JNA structure, the TokenProvider table of native callbacks: freshAccessToken,
 * then a free callback, in the order FieldOrder gives.
 */
package com.talsania.core

import com.sun.jna.Structure

/** Native function table for the TokenProvider callback interface. */
@Structure.FieldOrder("freshAccessToken", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceTokenProvider(
    @JvmField internal var freshAccessToken: UniffiCallbackInterfaceTokenProviderMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    ) : com.sun.jna.Structure() {
    /**
     * This is the ByValue variant, so native calls receive the table's contents rather than a
     * pointer.
     */
    class UniffiByValue(
        freshAccessToken: UniffiCallbackInterfaceTokenProviderMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceTokenProvider(
        freshAccessToken,
        uniffiFree,
    ), com.sun.jna.Structure.ByValue

    /**
     * Replaces both callbacks with those held by other.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceTokenProvider) {
        freshAccessToken = other.freshAccessToken
        uniffiFree = other.uniffiFree
    }

}
