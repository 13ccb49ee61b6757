/*
 * Selects whether otpSend targets a phone or an email address.
 */
package com.talsania.core

enum class AuthOtpChannel {
    PHONE,
    EMAIL,
    ;

    companion object
}
