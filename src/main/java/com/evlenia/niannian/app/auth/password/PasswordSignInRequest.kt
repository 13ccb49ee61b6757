/*
 * Holds one password sign-in attempt and splits it into two parts: the authorization parameters go
 * into a URL query, and the credentials, with fixed application and organization names, go into a
 * JSON body.
 */
package com.evlenia.niannian.app.auth.password

import java.net.URLEncoder
import org.json.JSONObject

internal data class PasswordSignInRequest(
    val clientId: String,
    val redirectUri: String,
    val scope: String,
    val state: String,
    val nonce: String,
    val codeChallenge: String,
    val username: String,
    val password: String
) {
    fun query(): String = listOf(
        "clientId" to clientId,
        "responseType" to "code",
        "redirectUri" to redirectUri,
        "type" to "code",
        "scope" to scope,
        "state" to state,
        "nonce" to nonce,
        "code_challenge_method" to "S256",
        "code_challenge" to codeChallenge
    ).joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, Charsets.UTF_8.name())}" }

    fun body(): JSONObject = JSONObject()
        .put("type", "code")
        .put("application", "application_android")
        .put("organization", "organization_main")
        .put("username", username)
        .put("password", password)
        .put("signinMethod", "Password")
        .put("autoSignin", false)
        .put("language", "")
}
