package com.talsania.core

/**
 * Outcome of requesting the account-deletion code. Only [Sent] carries data.
 */
sealed class AuthAccountDeleteCodeResult {
    /**
     * Two Sent values are equal only when flowId, cooldownSecs and channel all match.
     */
    data class Sent(
        val flowId: String,
        val cooldownSecs: Long,
        val channel: AuthDeleteChannel,
    ) : AuthAccountDeleteCodeResult() {
        companion object
    }

    /** Remote session missing or expired. */
    object Unauthorized : AuthAccountDeleteCodeResult()

    /** The account has no deletion contact point. */
    object NoContact : AuthAccountDeleteCodeResult()

    /**
     * Carries no wait time, unlike [Sent.cooldownSecs].
     */
    object RateLimited : AuthAccountDeleteCodeResult()

    /** Transport failure or service unavailable. */
    object Unavailable : AuthAccountDeleteCodeResult()

    /**
     * Empty companion exists as a target for extension functions.
     */
    companion object
}
