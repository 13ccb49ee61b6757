/*
 * Converts AppInstaller values using only the inherited FfiConverterCallbackInterface behaviour.
 */
package com.talsania.core

public object FfiConverterTypeAppInstaller: FfiConverterCallbackInterface<AppInstaller>()
