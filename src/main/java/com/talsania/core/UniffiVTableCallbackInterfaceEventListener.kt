/*
 * Mirrors a native table of two callback slots, onEvent then uniffiFree, laid out by JNA in
 * FieldOrder sequence and passed by value through UniffiByValue.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("onEvent", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceEventListener(
    @JvmField internal var onEvent: UniffiCallbackInterfaceEventListenerMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null
) : Structure() {
    /**
     * Both references are shared with the other instance afterwards.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceEventListener) {
        onEvent = other.onEvent
        uniffiFree = other.uniffiFree
    }

    public class UniffiByValue(
        onEvent: UniffiCallbackInterfaceEventListenerMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null
    ) : UniffiVTableCallbackInterfaceEventListener(onEvent, uniffiFree), Structure.ByValue
}
