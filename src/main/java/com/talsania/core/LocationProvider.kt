/*
 * One-method interface: lastKnown yields a Coord or null, which callers must handle.
 */
package com.talsania.core

interface LocationProvider {
    
    fun lastKnown(): Coord?
    
    companion object
}
