/*
 * Declares the TokenProvider converter with an empty body, so all of its behaviour comes from
 * FfiConverterCallbackInterface.
 */
package com.talsania.core

public object FfiConverterTypeTokenProvider: FfiConverterCallbackInterface<TokenProvider>()
