/*
 * Interface with one method that returns an access token string, or null.
 */
package com.talsania.core

interface TokenProvider {
    
    fun `freshAccessToken`(): String?
    
    companion object
}
