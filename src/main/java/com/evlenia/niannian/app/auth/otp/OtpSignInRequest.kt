/*
 * Turns a destination, client parameters and a user-entered code into the query string and JSON
 * body of a login call.
 */
package com.evlenia.niannian.app.auth.otp

import java.net.URLEncoder

import kotlin.text.Charsets

import org.json.JSONObject

/** One shared request builder for phone and email native login. */
data class OtpSignInRequest(
    val dest: OtpDest,
    val clientId: String,
    val redirectUri: String,
    val scope: String,
    val state: String,
    val nonce: String,
    val codeChallenge: String,
    val code: String,
    val tx: String,
) {
    init {
        // Only 4 to 8 ASCII digits pass, for phone and email alike.
        require(code.matches(SMS_CODE_PATTERN))
    }

    fun query(): String {
        val parameters = listOf(
            "clientId" to clientId,
            "responseType" to "code",
            "redirectUri" to redirectUri,
            "type" to "code",
            "scope" to scope,
            "state" to state,
            "nonce" to nonce,
            "code_challenge_method" to "S256",
            "code_challenge" to codeChallenge,
        )
        // Only values are encoded, in fixed order; spaces become '+', so scope 'openid profile'
        // becomes 'openid+profile'.
        return parameters.joinToString("&") { (name, value) ->
            "$name=" + URLEncoder.encode(value, Charsets.UTF_8.name())
        }
    }

    /**
     * Each call starts from a new destination body, then adds code and tx.
     */
    fun body(): JSONObject = dest.loginBodyBase()
        .put("code", code)
        .put("tx", tx)

    companion object {
        val SMS_CODE_PATTERN = Regex("^[0-9]{4,8}$")
    }
}
