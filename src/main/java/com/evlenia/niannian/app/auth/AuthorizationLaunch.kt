/*
 * Wraps an AppAuth authorization request and throws IllegalArgumentException on construction when
 * its state is null or blank.
 */
package com.evlenia.niannian.app.auth

import net.openid.appauth.AuthorizationRequest

internal data class AuthorizationLaunch(val request: AuthorizationRequest) {
    val expectedState: String = requireNotNull(request.state)

    init {
        require(expectedState.isNotBlank())
    }
}
