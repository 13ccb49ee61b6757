/*
 * Validation helpers for required JSON string fields, plus the terms and privacy version constants
 * that pending transactions store and must match.
 */
package com.evlenia.niannian.app.auth.wechat

import org.json.JSONObject

private val OPAQUE_PATTERN = Regex("^[A-Za-z0-9._~-]+$")
private const val MAX_SERIALIZED_LENGTH = 24 * 1024
const val WECHAT_PRIVACY_VERSION = "1.3"
const val WECHAT_TERMS_VERSION = "1.2"

fun JSONObject.requiredString(name: String, min: Int, max: Int): String {
    require(has(name) && !isNull(name))
    val value = getString(name)
    // Both length bounds are inclusive. NUL, CR and LF are rejected anywhere in the value.
    require(value.length in min..max && value.none { it == '\u0000' || it == '\r' || it == '\n' })
    return value
}

fun JSONObject.requiredOpaque(name: String): String =
    requiredString(name, 16, 512).also { require(it.matches(OPAQUE_PATTERN)) }

fun JSONObject.requiredAuthorizationCode(name: String): String =
    requiredString(name, 8, 512).also { require(it.matches(OPAQUE_PATTERN)) }
