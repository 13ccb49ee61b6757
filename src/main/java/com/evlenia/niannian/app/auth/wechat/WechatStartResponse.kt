/*
 * Holds a transaction id, WeChat state, app id and lifetime in seconds.
 */
package com.evlenia.niannian.app.auth.wechat

internal data class WechatStartResponse(
    val transactionId: String,
    val wechatState: String,
    val wechatAppId: String,
    val expiresInSeconds: Long,
)
