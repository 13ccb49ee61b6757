/*
 * Forwards native calls for the Downloader interface to a Kotlin implementation stored in
 * FfiConverterTypeDownloader.handleMap. download lifts a DownloadRequest and cancel lifts a model
 * id string. Both return Unit, so neither writes through its out pointer. Each catches any
 * Exception and records status code 2 with the exception's text, and uniffiFree removes a handle
 * from the map.
 */
package com.talsania.core

import com.sun.jna.Pointer

// Callback return values are passed back to Rust via an out-pointer.

internal object uniffiCallbackInterfaceDownloader {
    
    object download: UniffiCallbackInterfaceDownloaderMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `request`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeDownloader.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`download`(FfiConverterTypeDownloadRequest.lift(`request`))
            }
            val writeReturn = { value: Unit -> }
            try {
                // On success uniffiCallStatus is left as it arrived; only the catch branch sets
                // code and error_buf.
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
        
        }
    
    
    object cancel: UniffiCallbackInterfaceDownloaderMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `modelId`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeDownloader.handleMap.get(uniffiHandle)
            // The model id is decoded from its RustBuffer inside the lambda, so a decoding failure
            // is caught and reported in the same way as a failure of cancel itself.
            val makeCall = { ->
                uniffiObj.`cancel`(FfiConverterString.lift(`modelId`))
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
    
    
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeDownloader.handleMap.remove(handle)
        }
    }
    
    internal var vtable = UniffiVTableCallbackInterfaceDownloader.UniffiByValue(
        `download` = download,
        `cancel` = cancel,
        `uniffiFree` = uniffiFree,
    )

    // Register the callback interface vtable for this interface
    internal fun register(lib: UniffiLib) {
        // Both method objects and uniffiFree reach the library in this one vtable, so a new method
        // needs an entry there as well as its own object.
        lib.uniffi_appcore_fn_init_callback_vtable_downloader(vtable)
    }
}
