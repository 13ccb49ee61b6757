/*
 * Scheduler's converter, with all behavior inherited from FfiConverterCallbackInterface.
 */
package com.talsania.core

public object FfiConverterTypeScheduler : FfiConverterCallbackInterface<Scheduler>()
