/*
 * Session value in which only sessionKey is required; the other fields default to false or null.
 */
package com.evlenia.niannian.app.auth

data class AuthSession(
    val sessionKey: String,
    val claimPending: Boolean = false,
    val displayName: String? = null,
    val email: String? = null,
)
