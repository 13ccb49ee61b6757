/*
 * Lets Rust code call into a Kotlin Geofence implementation through a table of JNA callback
 * objects. Each callback finds the Kotlin object by the handle Rust passes, lifts its argument
 * from native form, calls the matching method, and reports exceptions from that call through the
 * call status. The free callback drops the handle from the shared handle map, and register hands
 * the assembled vtable to the native library.
 */
package com.talsania.core

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceGeofence {
    internal object add : UniffiCallbackInterfaceGeofenceMethod0 {
        override fun callback(
            uniffiHandle: Long,
            request: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The handle lookup and cast sit outside the try block, so only failures while lifting
            // the argument or running add are reported through the call status.
            val uniffiObj =
                FfiConverterTypeGeofence.handleMap.get(uniffiHandle)
                    as com.talsania.core.Geofence
            val makeCall = { ->
                uniffiObj.`add`(
                    FfiConverterTypeGeofenceRequest.lift(
                        request,
                    ),
                )
            }
            // add returns Unit, so this writer discards the value and uniffiOutReturn is never
            // written.
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }
    internal object remove : UniffiCallbackInterfaceGeofenceMethod1 {
        override fun callback(
            uniffiHandle: Long,
            reminderId: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeGeofence.handleMap.get(uniffiHandle)
                    as com.talsania.core.Geofence
            val makeCall = { ->
                uniffiObj.`remove`(
                    FfiConverterLong.lift(
                        reminderId,
                    ),
                )
            }
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }
    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeGeofence.handleMap.remove(handle)
        }
    }

    /**
     * Argument order fixes each slot: add fills the Method0 slot and remove the Method1 slot,
     * matching the interfaces they implement, with the free callback last.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceGeofence.UniffiByValue(
            add,
            remove,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_geofence(vtable)
    }
}
