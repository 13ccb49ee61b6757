/*
 * Three consent actions a user can pick, as named constants.
 */
package com.evlenia.niannian.app.auth

enum class ConsentAction {
    WECHAT,
    OTP_CODE,
    OTP_SIGN_IN,
}
