/*
 * Turns login response text into an outcome: any exception, including a failed length check or
 * invalid JSON, becomes Unavailable, and a status other than "ok" becomes Rejected.
 */
package com.evlenia.niannian.app.auth.password

import org.json.JSONObject

internal object PasswordSignInJson {
    private val CODE_PATTERN =
        Regex("^[A-Za-z0-9._~-]{8,512}$")

    fun parse(serialized: String): PasswordSignInOutcome = runCatching {
        require(serialized.length in 2..MAX_RESPONSE_TEXT)
        val response = JSONObject(serialized)
        if (response.optString("status") != "ok") return@runCatching PasswordSignInOutcome.Rejected
        val data = response.opt("data")
        // An "ok" reply without a well-formed code string, such as one whose data is an object,
        // becomes NeedsWebPage.
        if (data is String && CODE_PATTERN.matches(data)) {
            PasswordSignInOutcome.Code(data)
        } else {
            PasswordSignInOutcome.NeedsWebPage
        }
    }.getOrElse {
        PasswordSignInOutcome.Unavailable
    }

    private const val MAX_RESPONSE_TEXT = 64 * 1024
}
