/*
 * Maps an HTTP status and optional body to typed outcomes. A 200 body must be an object with
 * exactly the expected keys, none null, a status of "ok" and values that fit the patterns and
 * ranges. Any failed check throws inside runCatching and becomes Unavailable. Other statuses map
 * to specific outcomes, with unknown ones treated as Unavailable.
 */
package com.evlenia.niannian.app.auth.otp

import kotlin.text.Regex
import org.json.JSONObject

object NativeOtpJson {
    /**
     * The transaction value is limited to letters, digits, underscore and hyphen.
     */
    private val OPAQUE_PATTERN = Regex("^[A-Za-z0-9_-]{16,512}$")
    private val CODE_PATTERN = Regex("^[A-Za-z0-9._~-]{8,512}$")

    fun codeOutcome(httpStatus: Int, payload: String?): OtpCodeRequestOutcome = when (httpStatus) {
        200 -> runCatching {
            val body = exactObject(payload, setOf("status", "tx", "cooldown"))
            require(body.getString("status") == "ok")
            val tx = body.getString("tx")
            require(OPAQUE_PATTERN.matches(tx))
            val cooldown = body.getInt("cooldown")
            // A cooldown of 0 or above 600 seconds rejects the whole reply.
            require(cooldown in 1..600)
            OtpCodeRequestOutcome.Sent(tx, cooldown)
        }.getOrDefault(OtpCodeRequestOutcome.Unavailable)
        429 -> OtpCodeRequestOutcome.RateLimited
        else -> OtpCodeRequestOutcome.Unavailable
    }

    fun signInOutcome(httpStatus: Int, payload: String?): OtpSignInOutcome = when (httpStatus) {
        200 -> runCatching {
            val body = exactObject(payload, setOf("status", "authorization_code"))
            require(body.getString("status") == "ok")
            val code = body.getString("authorization_code")
            require(CODE_PATTERN.matches(code))
            OtpSignInOutcome.Code(code)
        }.getOrDefault(OtpSignInOutcome.Unavailable)
        401 -> OtpSignInOutcome.CodeRejected
        403 -> OtpSignInOutcome.TransactionExpired
        429 -> OtpSignInOutcome.RateLimited
        else -> OtpSignInOutcome.Unavailable
    }

    // Parses the payload and requires exactly the given keys, none of them null.
    private fun exactObject(payload: String?, names: Set<String>): JSONObject {
        // The length limit counts characters and matches the client's response cap of 16,384.
        require(payload != null && payload.length in 2..16_384)
        val body = JSONObject(payload)
        val actual = body.keys().asSequence().toSet()
        require(actual == names)
        names.forEach { name -> require(!body.isNull(name)) }
        return body
    }
}
