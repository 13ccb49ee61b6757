/*
 * Only Code carries data; the other four cases have no fields, so callers branch on the type
 * alone.
 */
package com.evlenia.niannian.app.auth.otp

/** Outcome of an OTP login by destination. */
sealed interface OtpSignInOutcome {
    data class Code(val authorizationCode: String) : OtpSignInOutcome
    data object CodeRejected : OtpSignInOutcome
    data object RateLimited : OtpSignInOutcome
    data object TransactionExpired : OtpSignInOutcome
    data object Unavailable : OtpSignInOutcome
}
