/*
 * Lists the four sign-in results; only Code carries a value, the authorization code.
 */
package com.evlenia.niannian.app.auth.password

internal sealed interface PasswordSignInOutcome {
    data class Code(val authorizationCode: String) : PasswordSignInOutcome
    data object NeedsWebPage : PasswordSignInOutcome
    data object Rejected : PasswordSignInOutcome
    data object Unavailable : PasswordSignInOutcome
}
