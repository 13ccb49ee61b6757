/*
 * Validates OAuth authorization results from AppAuth before the app uses them. decide picks what
 * to do with a result from the app's sign-in flags. matchesIntent reads the response, exception
 * and redirect URI from an Intent and passes plain values to matchesResultMetadata. Accepted
 * redirects hit the expected redirect, carry a code or an error but not both, use only known
 * parameters, and have a state equal to the expected one, compared in constant time.
 */
package com.evlenia.niannian.app.auth

import android.content.Intent
import android.net.Uri
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

object AuthorizationResultBinding {
    /**
     * Sentinel operation id; decide rejects any result that carries it.
     */
    const val INVALID_OPERATION_ID: Long = Long.MIN_VALUE

    /**
     * Limits the full redirect string; longer URIs are rejected before any parameter is parsed.
     */
    private const val MAX_REDIRECT_LENGTH = 8_192
    private const val MAX_STATE_LENGTH = 512

    /**
     * The only query names a success redirect may carry; any other name rejects it.
     */
    private val SUCCESS_PARAMETERS = setOf("code", "state")
    private val ERROR_PARAMETERS = setOf("error", "error_description", "error_uri", "state")

    /**
     * Checks run in order: an invalid id or blank expected state always rejects; restoring then
     * queues regardless of other flags. Example: restoring=true, operationId=7,
     * currentOperationId=3 gives QUEUE_RECOVERED because restoring is checked first.
     */
    fun decide(
        restoring: Boolean,
        operationId: Long,
        currentOperationId: Long,
        waitingForBrowser: Boolean,
        signedOut: Boolean,
        recoveredResultAllowed: Boolean,
        expectedState: String?,
    ): AuthorizationResultDecision {
        if (operationId == INVALID_OPERATION_ID || expectedState.isNullOrBlank()) {
            return AuthorizationResultDecision.REJECT
        }
        return when {
            restoring -> AuthorizationResultDecision.QUEUE_RECOVERED
            operationId == currentOperationId && waitingForBrowser -> AuthorizationResultDecision.ACCEPT_CURRENT
            signedOut && recoveredResultAllowed -> AuthorizationResultDecision.ACCEPT_RECOVERED
            else -> AuthorizationResultDecision.REJECT
        }
    }

    /**
     * The response's state and the state stored on its original request must both equal
     * expectedState; null on either side fails.
     */
    fun matchesResponseState(expectedState: String, responseState: String?, requestState: String?): Boolean =
        expectedState.isNotBlank() &&
            securelyMatchesState(expectedState, responseState) &&
            securelyMatchesState(expectedState, requestState)

    /**
     * Any exception while reading or checking the Intent becomes false. requestMatches is false
     * when there is no request.
     */
    fun matchesIntent(source: AuthorizationResultSource, expectedState: String, data: Intent): Boolean =
        runCatching {
            val response = AuthorizationResponse.fromIntent(data)
            val exception = AuthorizationException.fromIntent(data)
            val redirect = data.data
            matchesResultMetadata(
                source = source,
                expectedState = expectedState,
                hasResponse = response != null,
                responseState = response?.state,
                requestState = response?.request?.state,
                requestMatches = response?.request?.let { AuthConfig.isExpectedRequest(it) } == true,
                hasException = exception != null,
                exceptionType = exception?.type,
                exceptionCode = exception?.code,
                hasRedirect = redirect != null,
                redirectMatches = redirect != null && matchesAuthorizationRedirect(redirect),
                redirectState = redirect?.getQueryParameter("state"),
            )
        }.getOrDefault(false)

    /**
     * With expectedState null, only the structure and presence of a state are checked.
     */
    fun matchesAuthorizationRedirect(uri: Uri, expectedState: String? = null): Boolean {
        if (!AuthConfig.isExpectedAuthorizationRedirect(uri) || uri.toString().length > MAX_REDIRECT_LENGTH) {
            return false
        }
        val names = uri.queryParameterNames
        // A repeated or empty code counts as absent, so "code=&error=x" is treated as an error
        // response.
        val hasCode = uri.hasSingleNonEmptyValue("code")
        val hasError = uri.hasSingleNonEmptyValue("error")
        val allowed = if (hasCode) SUCCESS_PARAMETERS else ERROR_PARAMETERS
        // Exactly one of a success or an error response is accepted.
        if (hasCode == hasError) return false
        // Example: "?code=a&state=s&scope=x" fails because scope is not in SUCCESS_PARAMETERS.
        if (!names.all { it in allowed }) return false
        // Even an allowed name repeated, such as two state values, rejects the redirect.
        if (allowed.any { uri.getQueryParameters(it).size > 1 }) return false
        val state = uri.getQueryParameter("state")
        // Both forms need a non-blank state of at most 512 characters.
        if (state.isNullOrBlank() || state.length > MAX_STATE_LENGTH) return false
        return expectedState == null || securelyMatchesState(expectedState, state)
    }

    /**
     * Takes plain values so it can run without an Intent. Exactly one of a response or an
     * exception must be present.
     */
    internal fun matchesResultMetadata(
        source: AuthorizationResultSource,
        expectedState: String,
        hasResponse: Boolean,
        responseState: String?,
        requestState: String?,
        requestMatches: Boolean,
        hasException: Boolean,
        exceptionType: Int?,
        exceptionCode: Int?,
        hasRedirect: Boolean,
        redirectMatches: Boolean,
        redirectState: String?,
    ): Boolean {
        if (expectedState.isBlank() || hasResponse == hasException) return false
        // A success response counts only from COMPLETE. The redirect, request and response states
        // must all equal expectedState.
        if (hasResponse) {
            return source == AuthorizationResultSource.COMPLETE &&
                hasRedirect &&
                redirectMatches &&
                securelyMatchesState(expectedState, redirectState) &&
                requestMatches &&
                matchesResponseState(expectedState, responseState, requestState)
        }
        // On the error path, COMPLETE needs a matching redirect and state. CANCEL needs no
        // redirect and a user or program cancellation.
        return when (source) {
            AuthorizationResultSource.COMPLETE ->
                hasRedirect && redirectMatches && securelyMatchesState(expectedState, redirectState)
            AuthorizationResultSource.CANCEL ->
                !hasRedirect && isLocalCancellation(exceptionType, exceptionCode)
        }
    }

    private fun isLocalCancellation(type: Int?, code: Int?): Boolean {
        // Type 0 is AppAuth's general error type.
        if (type != 0) return false
        return code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code ||
            code == AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code
    }

    // Constant-time comparison to avoid leaking the expected state through timing.
    private fun securelyMatchesState(expected: String, actual: String?): Boolean {
        // A missing state never matches.
        if (actual == null) return false
        // Compares UTF-8 bytes; arrays of different lengths return false.
        return MessageDigest.isEqual(
            expected.toByteArray(StandardCharsets.UTF_8),
            actual.toByteArray(StandardCharsets.UTF_8),
        )
    }

    private fun Uri.hasSingleNonEmptyValue(name: String): Boolean {
        val values = getQueryParameters(name)
        // Requiring size 1 makes duplicates fail as well as empty values.
        return values.size == 1 && values.single().isNotEmpty()
    }
}
