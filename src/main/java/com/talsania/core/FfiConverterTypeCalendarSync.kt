/*
 * Converts CalendarSync callback implementations by inheriting all of its behavior from
 * FfiConverterCallbackInterface.
 */
package com.talsania.core

public object FfiConverterTypeCalendarSync: FfiConverterCallbackInterface<CalendarSync>()
