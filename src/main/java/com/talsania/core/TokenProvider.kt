package com.talsania.core

interface TokenProvider {
    
    /**
     * The return type is a non-null String, so no null token can be returned.
     */
    fun `freshAccessToken`(): String
    
    companion object
}
