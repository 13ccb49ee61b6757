/*
 * Lets Rust request a fresh access token from a Kotlin TokenProvider. freshAccessToken finds the
 * provider by handle, calls it, and lowers the optional String into the RustBuffer that Rust
 * supplied. uniffiFree removes the handle from the shared map, and register passes the two-entry
 * vtable to the native library.
 */
package com.talsania.core

internal object uniffiCallbackInterfaceTokenProvider {
    internal object freshAccessToken : UniffiCallbackInterfaceTokenProviderMethod0 {
        override fun callback(
            uniffiHandle: Long,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj =
                FfiConverterTypeTokenProvider.handleMap.get(uniffiHandle)
                    as com.talsania.core.TokenProvider
            val makeCall = { ->
                uniffiObj.`freshAccessToken`()
            }
            // A null token is still lowered and written as an absent optional. This lets a
            // provider that has no token be told apart from one that threw, which sets code 2
            // instead.
            val writeReturn = { value: kotlin.String? ->
                uniffiOutReturn.setValue(
                    FfiConverterOptionalString.lower(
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
            FfiConverterTypeTokenProvider.handleMap.remove(handle)
        }
    }

    internal var vtable =
        UniffiVTableCallbackInterfaceTokenProvider.UniffiByValue(
            freshAccessToken,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_appcore_fn_init_callback_vtable_tokenprovider(vtable)
    }
}
