package com.talsania.core

/**
 * What came back from asking the provider to sign in.
 */
sealed class AuthSignInResult {
    /**
     * Only Ok carries tokens; every other outcome is a data-less object.
     */
    data class Ok(val tokens: AuthTokens) : AuthSignInResult() {
        companion object
    }

    object Rejected : AuthSignInResult()
    object RateLimited : AuthSignInResult()
    object NeedsWebPage : AuthSignInResult()
    object Expired : AuthSignInResult()
    object Unavailable : AuthSignInResult()

    companion object
}
