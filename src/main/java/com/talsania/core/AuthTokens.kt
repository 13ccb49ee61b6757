package com.talsania.core

/** Tokens plus the moment the access token stops being usable. */
data class AuthTokens(
    var accessToken: String,
    var refreshToken: String?,
    var idToken: String?,
    var expiresAt: Long,
) {
    /**
     * Empty companion lets extension functions be called as AuthTokens.name().
     */
    companion object
}
