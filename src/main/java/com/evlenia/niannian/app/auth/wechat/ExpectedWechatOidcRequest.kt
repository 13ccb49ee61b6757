/*
 * Values that validate requires the authorization URI's query parameters to match.
 */
package com.evlenia.niannian.app.auth.wechat

internal data class ExpectedWechatOidcRequest(
    val clientId: String,
    val redirectUri: String,
    val scope: String,
    val state: String,
    val nonce: String,
    val codeChallenge: String,
)
