/*
 * Holds a pending OIDC browser authorization, checks whether it is still usable at a given time,
 * matches it against a returned operation id and state, and round-trips it through JSON.
 * fromJsonString enforces the exact key set, the format version and the string bounds. Time and
 * operation-id rules are left to isUsable, so a parsed record must still be checked before use.
 */
package com.evlenia.niannian.app.auth

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import org.json.JSONObject

/**
 * Pending OIDC browser authorization, serialized as a bounded,
 * schema-versioned JSON object.
 */
data class OidcPendingAuthorization(
    val operationId: Long,
    val authorizationRequestJson: String,
    val expectedState: String,
    val createdAtMillis: Long,
    val expiresAtMillis: Long,
) {
    /**
     * Example: a record created at 1000 that expires at 901000 (the 15-minute maximum) is usable
     * for now from 1000 through 900999. A span of zero, or one above MAX_LIFETIME_MILLIS, is
     * rejected whatever now is.
     */
    fun isUsable(nowMillis: Long): Boolean =
        operationId != Long.MIN_VALUE &&
            authorizationRequestJson.length in MIN_REQUEST_LENGTH..MAX_REQUEST_LENGTH &&
            validState(expectedState) &&
            createdAtMillis <= nowMillis &&
            nowMillis < expiresAtMillis &&
            (expiresAtMillis - createdAtMillis) in 1..MAX_LIFETIME_MILLIS

    fun matches(
        operationId: Long,
        state: String,
    ): Boolean = this.operationId == operationId && securelyEquals(expectedState, state)

    fun toJsonString(): String = JSONObject()
        .put("format", FORMAT)
        .put("operation_id", operationId)
        .put("authorization_request", authorizationRequestJson)
        .put("expected_state", expectedState)
        .put("created_at_ms", createdAtMillis)
        .put("expires_at_ms", expiresAtMillis)
        .toString()

    companion object {
        const val MAX_LIFETIME_MILLIS: Long = 15L * 60L * 1000L

        private const val FORMAT = 1
        private const val MIN_REQUEST_LENGTH = 64
        private const val MAX_REQUEST_LENGTH = 32 * 1024
        private const val MAX_SERIALIZED_LENGTH = 40 * 1024
        private val FIELDS = setOf(
            "format",
            "operation_id",
            "authorization_request",
            "expected_state",
            "created_at_ms",
            "expires_at_ms",
        )

        fun fromJsonString(serialized: String): OidcPendingAuthorization {
            // Length is checked before parsing, so oversized input is rejected without building a
            // JSONObject, and an empty string also fails here.
            require(serialized.length in 1..MAX_SERIALIZED_LENGTH)
            val root = JSONObject(serialized)
            // The key set must equal FIELDS exactly, so a missing or extra key fails with
            // IllegalArgumentException.
            require(root.keys().asSequence().toSet() == FIELDS)
            require(root.getInt("format") == FORMAT)
            return OidcPendingAuthorization(
                operationId = root.getLong("operation_id"),
                authorizationRequestJson =
                    root.requiredString("authorization_request", MIN_REQUEST_LENGTH, MAX_REQUEST_LENGTH),
                expectedState = root.requiredString("expected_state", 16, 512),
                createdAtMillis = root.getLong("created_at_ms"),
                expiresAtMillis = root.getLong("expires_at_ms"),
            )
        }

        private fun JSONObject.requiredString(
            name: String,
            minLength: Int,
            maxLength: Int,
        ): String {
            // Rejects absent or JSON-null values, and the checks below reject NUL, CR and LF
            // characters; every failure throws IllegalArgumentException.
            require(has(name) && !isNull(name))
            val value = getString(name)
            require(value.length in minLength..maxLength)
            require(value.none { it == '\u0000' || it == '\r' || it == '\n' })
            return value
        }

        private fun validState(value: String): Boolean =
            value.length in 16..512 &&
                value.none { it == '\u0000' || it == '\r' || it == '\n' }

        // Compares with MessageDigest.isEqual on UTF-8 bytes, whose running time does not depend
        // on where the two inputs first differ.
        private fun securelyEquals(
            expected: String,
            actual: String,
        ): Boolean = MessageDigest.isEqual(
            expected.toByteArray(StandardCharsets.UTF_8),
            actual.toByteArray(StandardCharsets.UTF_8),
        )
    }
}
