/*
 * Contract for adding and removing geofences, each identified by its reminder id.
 */
package com.talsania.core

interface Geofence {
    fun add(request: GeofenceRequest)

    fun remove(reminderId: Long)

    companion object
}
