/*
 * Adds no members, so all Geofence conversion comes from FfiConverterCallbackInterface.
 */
package com.talsania.core

public object FfiConverterTypeGeofence : FfiConverterCallbackInterface<Geofence>()
