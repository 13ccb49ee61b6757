/*
 * Holds three optional profile strings, each a nullable, mutable property.
 */
package com.talsania.core

data class AuthProfile(
    var displayName: String?,
    var maskedEmail: String?,
    var sessionKey: String?,
) {
    companion object
}
