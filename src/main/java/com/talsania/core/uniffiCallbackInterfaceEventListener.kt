/*
 * Delivers AppEvent values from native code to a Kotlin EventListener found by handle in
 * FfiConverterTypeEventListener.handleMap. onEvent lifts the event, calls the listener and writes
 * nothing back. An Exception from the listener is caught and recorded as status code 2 with its
 * text. register passes the vtable of onEvent and uniffiFree to the native library.
 */
package com.talsania.core

import com.sun.jna.Pointer

// Callback return values are passed back to Rust via an out-pointer.

internal object uniffiCallbackInterfaceEventListener {
    
    object onEvent: UniffiCallbackInterfaceEventListenerMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `event`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeEventListener.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`onEvent`(FfiConverterTypeAppEvent.lift(`event`))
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
            // Freeing only drops the map entry; nothing else is done with the listener object
            // here.
            FfiConverterTypeEventListener.handleMap.remove(handle)
        }
    }
    
    internal var vtable = UniffiVTableCallbackInterfaceEventListener.UniffiByValue(
        `onEvent` = onEvent,
        `uniffiFree` = uniffiFree,
    )

    // Register the callback interface vtable for this interface
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_eventlistener(vtable)
    }
}
