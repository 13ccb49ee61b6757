/*
 * Outcomes of AuthorizationWebNavigation.decide; only Complete carries the returned code and
 * state.
 */
package com.evlenia.niannian.app.auth.web

internal sealed interface WebNavigationDecision {
    data object Continue : WebNavigationDecision
    data object Abort : WebNavigationDecision
    data class Complete(val code: String, val state: String) : WebNavigationDecision
}
