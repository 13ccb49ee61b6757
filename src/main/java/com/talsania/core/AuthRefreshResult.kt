/*
 * Three refresh outcomes: Refreshed carries AuthTokens, while Rejected and Unavailable carry no
 * data.
 */
package com.talsania.core

sealed class AuthRefreshResult {
    data class Refreshed(val tokens: AuthTokens) : AuthRefreshResult() {
        companion object
    }

    object Rejected : AuthRefreshResult()
    object Unavailable : AuthRefreshResult()

    companion object
}
