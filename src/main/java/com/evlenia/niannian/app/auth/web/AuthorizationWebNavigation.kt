/*
 * Decides what a web view should do with a navigation URL, given the expected redirect URI and
 * state. Only HTTPS URLs on the redirect's host and port are allowed. Other paths continue, and
 * the redirect path completes only when its query holds exactly code and state and the state
 * matches. Every failed require or parse exception is caught by runCatching and becomes Abort.
 */
package com.evlenia.niannian.app.auth.web

import com.evlenia.niannian.app.auth.wechat.WechatAuthorizationUri
import java.net.URI

internal object AuthorizationWebNavigation {
    // Navigations away from the redirect path continue; anything malformed aborts.
    fun decide(
        url: String?,
        expectedRedirectUri: String,
        expectedState: String,
    ): WebNavigationDecision = runCatching {
        require(expectedState.isNotBlank() && expectedState.length <= MAX_STATE_LENGTH)
        require(url != null && url.length in 1..MAX_URL_LENGTH)
        val expected = URI(expectedRedirectUri)
        val actual = URI(url)
        if (
            actual.scheme != "https" ||
            actual.host == null ||
            !actual.host.equals(expected.host, ignoreCase = true) ||
            actual.port != expected.port ||
            actual.rawUserInfo != null
        ) return@runCatching WebNavigationDecision.Abort
        if (actual.rawPath != expected.rawPath) return@runCatching WebNavigationDecision.Continue
        if (actual.rawFragment != null) return@runCatching WebNavigationDecision.Abort
        val query = WechatAuthorizationUri.parseUniqueQuery(actual.rawQuery)
        // Set equality means an error response or any extra parameter aborts.
        if (query.keys != SUCCESS_PARAMETERS) return@runCatching WebNavigationDecision.Abort
        val code = query.getValue("code")
        val state = query.getValue("state")
        // An empty state passes this check but cannot match, because expectedState must be
        // non-blank.
        if (code.isEmpty() || code.length > MAX_CODE_LENGTH || state.length > MAX_STATE_LENGTH) {
            return@runCatching WebNavigationDecision.Abort
        }
        if (!WechatAuthorizationUri.constantTimeEquals(state, expectedState)) {
            return@runCatching WebNavigationDecision.Abort
        }
        WebNavigationDecision.Complete(code = code, state = state)
    }.getOrDefault(WebNavigationDecision.Abort)

    private const val MAX_URL_LENGTH = 8_192
    private const val MAX_STATE_LENGTH = 512
    private const val MAX_CODE_LENGTH = 1024
    private val SUCCESS_PARAMETERS = setOf("code", "state")
}
