/*
 * Models a phone or email destination for a one-time code, supplying endpoint paths and JSON
 * bodies for requesting a code and logging in; constructors throw IllegalArgumentException on
 * invalid input.
 */
package com.evlenia.niannian.app.auth.otp

import org.json.JSONObject

sealed interface OtpDest {
    val codePath: String
    val loginPath: String
    fun codeBody(): JSONObject
    fun loginBodyBase(): JSONObject

    data class Phone(val number: String, val countryCode: String = PHONE_COUNTRY_CODE) : OtpDest {
        init {
            // Number must be 4 to 20 ASCII digits with no '+' or spaces, and countryCode two
            // uppercase letters, so 'cn' throws.
            require(number.matches(PHONE_PATTERN) && countryCode.matches(COUNTRY_PATTERN))
        }
        override val codePath get() = "/api/native/phone/code"
        override val loginPath get() = "/api/native/phone/login"
        override fun codeBody(): JSONObject = JSONObject().put("phone", number).put("countryCode", countryCode)
        override fun loginBodyBase(): JSONObject = codeBody()
    }

    data class Email(val address: String) : OtpDest {
        init {
            require(EMAIL_PATTERN.matches(address) && address.length in 6..254)
        }
        override val codePath get() = "/api/native/email/code"
        override val loginPath get() = "/api/native/email/login"
        override fun codeBody(): JSONObject = JSONObject().put("email", address)
        override fun loginBodyBase(): JSONObject = codeBody()
    }

    companion object {
        val PHONE_PATTERN = Regex("^[0-9]{4,20}$")
        val COUNTRY_PATTERN = Regex("^[A-Z]{2}$")
        val EMAIL_PATTERN = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
        const val PHONE_COUNTRY_CODE = "CN"
    }
}
