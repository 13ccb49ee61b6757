/*
 * Connects native calls for the DocumentExtractor interface to a Kotlin implementation looked up
 * by handle in FfiConverterTypeDocumentExtractor.handleMap. extract lifts an ExtractRequest and
 * writes its Boolean result into a one-byte out reference. cancel lifts a Long file id and returns
 * nothing. Both turn an Exception into status code 2 with the exception text, and register hands
 * the vtable, including the handle-freeing uniffiFree, to the native library.
 */
package com.talsania.core

import com.sun.jna.Pointer
import com.sun.jna.ptr.ByteByReference

// Callback return values are passed back to Rust via an out-pointer.

internal object uniffiCallbackInterfaceDocumentExtractor {
    
    object extract: UniffiCallbackInterfaceDocumentExtractorMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `request`: RustBuffer.ByValue,
            uniffiOutReturn: ByteByReference,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeDocumentExtractor.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`extract`(FfiConverterTypeExtractRequest.lift(`request`))
            }
            // The Boolean is lowered to a byte before it is stored, matching the ByteByReference
            // out parameter.
            val writeReturn = { value: Boolean ->
                uniffiOutReturn.setValue(FfiConverterBoolean.lower(value))
            }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
        
        }
    
    
    object cancel: UniffiCallbackInterfaceDocumentExtractorMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `fileId`: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeDocumentExtractor.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`cancel`(FfiConverterLong.lift(`fileId`))
            }
            // cancel returns Unit, so on success nothing is written through uniffiOutReturn.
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
            FfiConverterTypeDocumentExtractor.handleMap.remove(handle)
        }
    }
    
    /**
     * The vtable is a var built from the singleton objects, and register passes whatever it holds
     * at the moment it is called.
     */
    internal var vtable = UniffiVTableCallbackInterfaceDocumentExtractor.UniffiByValue(
        `extract` = extract,
        `cancel` = cancel,
        `uniffiFree` = uniffiFree,
    )

    // Register the callback interface vtable for this interface
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_documentextractor(vtable)
    }
}
