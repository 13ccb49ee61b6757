/*
 * Closed set of three cases, so a when over LastSurface needs no else branch; Studio's workId may
 * be null.
 */
package com.talsania.core

sealed class LastSurface {
    data class Chat(val sessionId: kotlin.String) : LastSurface() {
        companion object
        
    }
    data class Studio(val workId: kotlin.String?) : LastSurface() {
        companion object
        
    }
    object Work : LastSurface()
    
    companion object
}
