/*
 * Kinds of sign-in failure across browser, token, storage, WeChat, password and one-time-code
 * paths; AuthFlowException carries one.
 */
package com.evlenia.niannian.app.auth

enum class AuthFailure {
    NETWORK,
    BROWSER_UNAVAILABLE,
    AUTHORIZATION,
    TOKEN_EXCHANGE,
    INVALID_CONFIGURATION,
    SECURE_STORAGE,
    PARTITION_SWITCH_REQUIRED,
    WECHAT_NOT_INSTALLED,
    WECHAT_UNAVAILABLE,
    WECHAT_BRIDGE,
    PASSWORD_REJECTED,
    PASSWORD_NEEDS_WEB,
    OTP_SEND_FAILED,
    OTP_RATE_LIMITED,
    OTP_CODE_REJECTED,
    OTP_RESEND_NEEDED,
}
