/*
 * Bridges native calls for the AppInstaller interface to a Kotlin implementation held in
 * FfiConverterTypeAppInstaller.handleMap. The install callback finds the object by handle,
 * converts the APK path out of its RustBuffer, runs install and writes the String result into the
 * out buffer. uniffiFree drops a handle from the map, and register hands a vtable holding both
 * objects to the native library.
 */
package com.talsania.core

// Callback return values are passed back to Rust via an out-pointer.

internal object uniffiCallbackInterfaceAppInstaller {
    
    object install: UniffiCallbackInterfaceAppInstallerMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `apkPath`: RustBuffer.ByValue,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeAppInstaller.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`install`(FfiConverterString.lift(`apkPath`))
            }
            val writeReturn = { value: String ->
                uniffiOutReturn.setValue(FfiConverterString.lower(value))
            }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Any Exception from lifting, install or lowering ends here as status code 2 with
                // the exception's toString text in error_buf, and the out buffer is never written.
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
        
        }
    
    
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeAppInstaller.handleMap.remove(handle)
        }
    }
    
    internal var vtable = UniffiVTableCallbackInterfaceAppInstaller.UniffiByValue(
        `install` = install,
        `uniffiFree` = uniffiFree,
    )

    // Register the callback interface vtable for this interface
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_appinstaller(vtable)
    }
}
