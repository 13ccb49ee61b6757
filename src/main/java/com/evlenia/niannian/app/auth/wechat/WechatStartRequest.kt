/*
 * Bundles the inputs for an OAuth/OIDC authorization start request and turns them into a JSON
 * body, adding fixed values for the challenge method, terms and privacy versions, and
 * authorization-code acceptance.
 */
package com.evlenia.niannian.app.auth.wechat

import org.json.JSONObject

internal data class WechatStartRequest(
    val variant: String,
    val clientId: String,
    val redirectUri: String,
    val scope: String,
    val codeChallenge: String,
    val oidcState: String,
    val oidcNonce: String,
) {
    /**
     * Keys are snake_case, unlike the properties; with the S256 method fixed, codeChallenge must
     * be the Base64url SHA-256 of the PKCE verifier.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("variant", variant)
        .put("client_id", clientId)
        .put("redirect_uri", redirectUri)
        .put("scope", scope)
        .put("code_challenge", codeChallenge)
        .put("code_challenge_method", "S256")
        .put("oidc_state", oidcState)
        .put("oidc_nonce", oidcNonce)
        .put("terms_version", "1.2")
        .put("privacy_version", "1.3")
        .put("accepts_authorization_code", true)
}
