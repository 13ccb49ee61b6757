/*
 * A code request ends as Sent (with its transaction and cooldown), RateLimited or Unavailable.
 */
package com.evlenia.niannian.app.auth.otp

sealed interface OtpCodeRequestOutcome {
    data class Sent(
        val tx: String,
        val cooldownSeconds: Int,
    ) : OtpCodeRequestOutcome

    data object RateLimited : OtpCodeRequestOutcome
    data object Unavailable : OtpCodeRequestOutcome
}
