/*
 * Lets Rust ask a Kotlin LocationProvider for its last known coordinate. The lastKnown callback
 * finds the object by handle, calls it, and lowers the optional Coord into the RustBuffer that
 * Rust passed in. uniffiFree removes the handle from the shared map, and register passes the
 * vtable to the native library.
 */
package com.talsania.core

internal object uniffiCallbackInterfaceLocationProvider {
    internal object lastKnown : UniffiCallbackInterfaceLocationProviderMethod0 {
        override fun callback(
            uniffiHandle: Long,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeLocationProvider.handleMap.get(uniffiHandle)
                    as com.talsania.core.LocationProvider
            val makeCall = { ->
                uniffiObj.`lastKnown`()
            }
            // A null result is still lowered through the optional converter and written, so Rust
            // receives an explicit absent value.
            val writeReturn = { value: com.talsania.core.Coord? ->
                uniffiOutReturn.setValue(
                    FfiConverterOptionalTypeCoord.lower(
                        value,
                    ),
                )
            }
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
            FfiConverterTypeLocationProvider.handleMap.remove(handle)
        }
    }

    internal var vtable =
        UniffiVTableCallbackInterfaceLocationProvider.UniffiByValue(
            lastKnown,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_locationprovider(vtable)
    }
}
