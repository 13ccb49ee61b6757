/*
 * Lays out, as a JNA structure, the Geofence table of native callbacks: add, remove and a free
 * callback, in the field order that native memory expects.
 */
package com.talsania.core

import com.sun.jna.Structure

/** Native function table for the Geofence callback interface. */
@Structure.FieldOrder("add", "remove", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceGeofence(
    @JvmField internal var add: UniffiCallbackInterfaceGeofenceMethod0? = null,
    @JvmField internal var remove: UniffiCallbackInterfaceGeofenceMethod1? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    ) : com.sun.jna.Structure() {
    /**
     * This is the ByValue variant, so JNA passes the whole table rather than a pointer to it.
     */
    class UniffiByValue(
        add: UniffiCallbackInterfaceGeofenceMethod0? = null,
        remove: UniffiCallbackInterfaceGeofenceMethod1? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceGeofence(
        add,
        remove,
        uniffiFree,
    ), com.sun.jna.Structure.ByValue

    /**
     * Copies all three callbacks from other, so any new field must be copied here too.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceGeofence) {
        add = other.add
        remove = other.remove
        uniffiFree = other.uniffiFree
    }

}
