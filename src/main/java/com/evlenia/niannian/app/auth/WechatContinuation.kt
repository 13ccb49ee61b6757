/*
 * Models the two ways a WeChat authorization resumes, from a returned code and state or from a
 * full URI, each tied to its AppAuth request.
 */
package com.evlenia.niannian.app.auth

import net.openid.appauth.AuthorizationRequest

internal sealed interface WechatContinuation {
    val request: AuthorizationRequest
    val expectedState: String

    data class Code(
        override val request: AuthorizationRequest,
        val authorizationCode: String,
        val state: String,
    ) : WechatContinuation {
        /**
         * Taken from the request's state; construction throws if that state is null or blank, as
         * in Uri below.
         */
        override val expectedState: String =
            requireNotNull(request.state).also { require(it.isNotBlank()) }
    }

    data class Uri(
        override val request: AuthorizationRequest,
        val authorizationUri: String,
    ) : WechatContinuation {
        override val expectedState: String =
            requireNotNull(request.state).also { require(it.isNotBlank()) }
    }
}
