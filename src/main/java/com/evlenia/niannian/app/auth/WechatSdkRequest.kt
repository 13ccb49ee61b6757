/*
 * Pairs a WeChat app ID with the state for an SDK request.
 */
package com.evlenia.niannian.app.auth

internal data class WechatSdkRequest(
    val appId: String,
    val state: String,
)
