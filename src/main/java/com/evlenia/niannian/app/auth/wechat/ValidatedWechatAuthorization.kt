/*
 * Result of a passed validate call, holding the checked provider hint.
 */
package com.evlenia.niannian.app.auth.wechat

internal data class ValidatedWechatAuthorization(val providerHint: String)
