package com.talsania.core

/** A position in degrees. */
data class Coord(
    var lat: kotlin.Double,
    var lon: kotlin.Double,
) {
    companion object
}
