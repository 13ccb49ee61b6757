/*
 * Holds the record of an in-flight WeChat authorization. toJsonString writes it as a versioned
 * JSON object, and fromJsonString reads it back, rejecting any field that is missing, extra, out
 * of range or carries a different version. isUsable checks the timestamps, which parsing does not.
 */
package com.evlenia.niannian.app.auth.wechat

import org.json.JSONObject

data class WechatPendingTransaction(
    val authorizationRequestJson: String,
    val transactionId: String,
    val wechatState: String,
    val variant: String,
    val appId: String,
    val createdAtMillis: Long,
    val expiresAtMillis: Long,
    val termsVersion: String = WECHAT_TERMS_VERSION,
    val privacyVersion: String = WECHAT_PRIVACY_VERSION,
) {
    /**
     * The record is usable from creation up to, but not including, expiry, and its lifetime must
     * be between 1 ms and 10 minutes. Example: created 1000 and expires 601000 gives a lifetime of
     * 600000, which is allowed; now 601000 is no longer usable.
     */
    fun isUsable(nowMillis: Long): Boolean =
        nowMillis < expiresAtMillis &&
            createdAtMillis <= nowMillis &&
            (expiresAtMillis - createdAtMillis) in 1..MAX_PENDING_LIFETIME_MILLIS

    /**
     * The key names written here must stay identical to FIELDS, or fromJsonString will reject the
     * record.
     */
    fun toJsonString(): String = JSONObject()
        .put("format", FORMAT)
        .put("authorization_request", authorizationRequestJson)
        .put("transaction_id", transactionId)
        .put("wechat_state", wechatState)
        .put("variant", variant)
        .put("app_id", appId)
        .put("created_at_ms", createdAtMillis)
        .put("expires_at_ms", expiresAtMillis)
        .put("terms_version", termsVersion)
        .put("privacy_version", privacyVersion)
        .toString()

    companion object {
        private const val FORMAT = 1
        private const val MAX_PENDING_LIFETIME_MILLIS = 10L * 60L * 1000L
        private val FIELDS = setOf(
            "format", "authorization_request", "transaction_id", "wechat_state", "variant",
            "app_id", "created_at_ms", "expires_at_ms", "terms_version", "privacy_version",
        )

        fun fromJsonString(serialized: String): WechatPendingTransaction {
            // The upper bound 24_576 equals 24 * 1024 chars.
            require(serialized.length in 1..24_576)
            val json = JSONObject(serialized)
            // The key set must match exactly; a missing or extra key throws.
            require(json.keys().asSequence().toSet() == FIELDS)
            require(json.getInt("format") == FORMAT)
            // Failed checks throw IllegalArgumentException, and missing or mistyped values throw
            // JSONException from the getters.
            return WechatPendingTransaction(
                authorizationRequestJson = json.requiredString("authorization_request", 64, 16_384),
                transactionId = json.requiredOpaque("transaction_id"),
                wechatState = json.requiredOpaque("wechat_state"),
                variant = json.requiredString("variant", 1, 64),
                appId = json.requiredString("app_id", 1, 128),
                createdAtMillis = json.getLong("created_at_ms"),
                expiresAtMillis = json.getLong("expires_at_ms"),
                termsVersion = json.requiredString("terms_version", 1, 64).also {
                    // Only records written with the current terms and privacy versions are
                    // accepted.
                    require(it == WECHAT_TERMS_VERSION)
                },
                privacyVersion = json.requiredString("privacy_version", 1, 64).also {
                    require(it == WECHAT_PRIVACY_VERSION)
                },
            )
        }
    }
}
