/*
 * Outcomes of AuthorizationResultBinding.decide for an incoming authorization result.
 */
package com.evlenia.niannian.app.auth

enum class AuthorizationResultDecision {
    QUEUE_RECOVERED,
    ACCEPT_CURRENT,
    ACCEPT_RECOVERED,
    REJECT,
}
