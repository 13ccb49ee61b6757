/*
 * Lays out, as a JNA structure, the Scheduler table of native callbacks: schedule, cancel and a
 * free callback. FieldOrder fixes their order in native memory, so it must list each field name
 * exactly.
 */
package com.talsania.core

import com.sun.jna.Structure

/** Native function table for the Scheduler callback interface. */
@Structure.FieldOrder("schedule", "cancel", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceScheduler(
    @JvmField internal var schedule: UniffiCallbackInterfaceSchedulerMethod0? = null,
    @JvmField internal var cancel: UniffiCallbackInterfaceSchedulerMethod1? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    ) : com.sun.jna.Structure() {
    /**
     * This is the ByValue variant, for passing the table by value to native code.
     */
    class UniffiByValue(
        schedule: UniffiCallbackInterfaceSchedulerMethod0? = null,
        cancel: UniffiCallbackInterfaceSchedulerMethod1? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceScheduler(
        schedule,
        cancel,
        uniffiFree,
    ), com.sun.jna.Structure.ByValue

    /**
     * Copies all three callbacks from other.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceScheduler) {
        schedule = other.schedule
        cancel = other.cancel
        uniffiFree = other.uniffiFree
    }

}
