/*
 * Thrown on bridge failures; httpStatus holds a non-200 status, otherwise null.
 */
package com.evlenia.niannian.app.auth.wechat

internal class WechatBridgeException(val httpStatus: Int?, cause: Throwable? = null) : Exception("wechat_bridge_failed", cause)
