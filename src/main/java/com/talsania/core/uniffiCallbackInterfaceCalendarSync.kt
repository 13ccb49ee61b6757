/*
 * Routes native calls for the CalendarSync interface to a Kotlin implementation found by handle in
 * FfiConverterTypeCalendarSync.handleMap. Each of the three method objects lifts its arguments and
 * calls the matching method. Of the three, only pull lowers a result into its out buffer;
 * upsertEvent and deleteEvent return Unit and leave their out pointer untouched. Exceptions are
 * recorded in uniffiCallStatus rather than thrown back across the boundary. register passes the
 * vtable, which also carries uniffiFree for dropping handles, to the native library.
 */
package com.talsania.core

import com.sun.jna.Pointer

// Callback return values are passed back to Rust via an out-pointer.

internal object uniffiCallbackInterfaceCalendarSync {
    
    object upsertEvent: UniffiCallbackInterfaceCalendarSyncMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `event`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The handle lookup runs before the try block, so only failures in lifting, in the
            // call itself or in lowering are caught below.
            val uniffiObj = FfiConverterTypeCalendarSync.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`upsertEvent`(FfiConverterTypeCalEvent.lift(`event`))
            }
            // A Unit result has nothing to write, so this no-op keeps the same call shape as the
            // methods that do return a value.
            val writeReturn = { value: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
        
        }
    
    
    object deleteEvent: UniffiCallbackInterfaceCalendarSyncMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `taskId`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeCalendarSync.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`deleteEvent`(FfiConverterString.lift(`taskId`))
            }
            val writeReturn = { value: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
        
        }
    
    
    object pull: UniffiCallbackInterfaceCalendarSyncMethod2 {
        override fun callback(
            `uniffiHandle`: Long,
            `fromMs`: Long,
            `toMs`: Long,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeCalendarSync.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`pull`(FfiConverterLong.lift(`fromMs`), FfiConverterLong.lift(`toMs`))
            }
            // The events returned by pull for the fromMs to toMs range are lowered as one sequence
            // buffer and stored through the out RustBuffer.
            val writeReturn = { value: List<CalEvent> ->
                uniffiOutReturn.setValue(FfiConverterSequenceTypeCalEvent.lower(value))
            }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
        
        }
    
    
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Once removed, this handle no longer maps to its implementation object in handleMap.
            FfiConverterTypeCalendarSync.handleMap.remove(handle)
        }
    }
    
    internal var vtable = UniffiVTableCallbackInterfaceCalendarSync.UniffiByValue(
        `upsertEvent` = upsertEvent,
        `deleteEvent` = deleteEvent,
        `pull` = pull,
        `uniffiFree` = uniffiFree,
    )

    // Register the callback interface vtable for this interface
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_calendarsync(vtable)
    }
}
