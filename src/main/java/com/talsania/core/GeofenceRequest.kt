/*
 * Mutable value describing one circular geofence, tied to a reminder and a task.
 */
package com.talsania.core

data class GeofenceRequest (
    var `reminderId`: Long, 
    var `taskId`: String, 
    var `lat`: Double, 
    var `lon`: Double, 
    var `radiusM`: Float, 
    var `onEnter`: Boolean, 
    var `title`: String
) {
    companion object
}
