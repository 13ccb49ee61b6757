/*
 * Mirrors a native table of four callback slots, upsertEvent, deleteEvent, pull and uniffiFree,
 * whose order in FieldOrder fixes each slot's offset in native memory; every slot starts null
 * until assigned.
 */
package com.talsania.core

import com.sun.jna.Structure

/**
 * Reordering these names would shift which callback sits in each native slot.
 */
@Structure.FieldOrder("upsertEvent", "deleteEvent", "pull", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceCalendarSync(
    @JvmField internal var upsertEvent: UniffiCallbackInterfaceCalendarSyncMethod0? = null,
    @JvmField internal var deleteEvent: UniffiCallbackInterfaceCalendarSyncMethod1? = null,
    @JvmField internal var pull: UniffiCallbackInterfaceCalendarSyncMethod2? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null
) : Structure() {
    /**
     * Replaces all four references with the other's, sharing rather than duplicating the callback
     * objects.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceCalendarSync) {
        upsertEvent = other.upsertEvent
        deleteEvent = other.deleteEvent
        pull = other.pull
        uniffiFree = other.uniffiFree
    }

    public class UniffiByValue(
        upsertEvent: UniffiCallbackInterfaceCalendarSyncMethod0? = null,
        deleteEvent: UniffiCallbackInterfaceCalendarSyncMethod1? = null,
        pull: UniffiCallbackInterfaceCalendarSyncMethod2? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null
    ) : UniffiVTableCallbackInterfaceCalendarSync(upsertEvent, deleteEvent, pull, uniffiFree), Structure.ByValue
}
