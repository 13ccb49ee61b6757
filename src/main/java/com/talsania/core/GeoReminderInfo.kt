/*
 * Mutable data class holding a reminder's coordinates, radius and enter flag. Equality compares
 * all five fields.
 */
package com.talsania.core

data class GeoReminderInfo (
    var reminderId: Long, 
    var lat: Double, 
    var lon: Double, 
    var radiusM: Float, 
    var onEnter: Boolean
) {
    companion object
}
