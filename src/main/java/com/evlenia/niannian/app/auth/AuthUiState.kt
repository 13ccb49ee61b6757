/*
 * Lists every sign-in screen state as a closed set: restoring, signed out with an optional
 * failure, several in-progress steps, and signed in with a session key and optional profile
 * fields.
 */
package com.evlenia.niannian.app.auth

internal sealed interface AuthUiState {
    data object Restoring : AuthUiState

    data class SignedOut(
        val failure: AuthFailure? = null,
    ) : AuthUiState

    data object WaitingForBrowser : AuthUiState
    data object WaitingForWebPage : AuthUiState
    data object WaitingForWechat : AuthUiState
    data object CompletingWechat : AuthUiState
    data object SigningInWithPassword : AuthUiState
    data object PreparingWechat : AuthUiState
    data object SendingOtpCode : AuthUiState
    data object SigningInWithOtpCode : AuthUiState
    data object PreparingAuthorization : AuthUiState
    data object ExchangingCode : AuthUiState

    /**
     * claimPending defaults to false and the profile fields to null, so a session key alone builds
     * a valid value.
     */
    data class SignedIn(
        val sessionKey: String,
        val claimPending: Boolean = false,
        val displayName: String? = null,
        val email: String? = null,
    ) : AuthUiState
}
