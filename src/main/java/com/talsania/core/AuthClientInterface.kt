/*
 * Declares the auth operations that AuthClient implements, so callers can depend on this contract
 * rather than on the native-backed class. Every method takes strings or an enum, and all but
 * endSession return a result type.
 */
package com.talsania.core

interface AuthClientInterface {
    fun refresh(refreshToken: String): AuthRefreshResult

    fun endSession(idToken: String)

    fun passwordSignIn(
        username: String,
        password: String,
    ): AuthSignInResult

    fun otpSend(
        channel: AuthOtpChannel,
        target: String,
    ): AuthOtpSendResult

    fun otpSignIn(
        flowId: String,
        code: String,
    ): AuthSignInResult

    fun accountDeleteSendCode(accessToken: String): AuthAccountDeleteCodeResult

    fun accountDeleteConfirm(
        accessToken: String,
        flowId: String,
        code: String,
    ): AuthAccountDeleteResult

    companion object
}
