/*
 * Either a code with its state or an authorization URI, each with a lifetime in seconds.
 */
package com.evlenia.niannian.app.auth.wechat

internal sealed interface WechatCompleteResponse {
    val expiresInSeconds: Long
    data class Code(val authorizationCode: String, val state: String, override val expiresInSeconds: Long) : WechatCompleteResponse
    data class Uri(val authorizationUri: String, override val expiresInSeconds: Long) : WechatCompleteResponse
}
