/*
 * Converts EventListener callback objects using the generic FfiConverterCallbackInterface
 * behavior.
 */
package com.talsania.core

public object FfiConverterTypeEventListener: FfiConverterCallbackInterface<EventListener>()
