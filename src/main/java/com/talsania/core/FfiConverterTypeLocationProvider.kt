/*
 * Passes LocationProvider implementations across the boundary using only the conversion inherited
 * from FfiConverterCallbackInterface.
 */
package com.talsania.core

public object FfiConverterTypeLocationProvider : FfiConverterCallbackInterface<LocationProvider>()
