package com.evlenia.niannian.app.agent

import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * A bare 429 counts, but not when followed by "ms", so a "429 ms" duration is not read as a rate
 * limit.
 */
private val RATE_LIMIT_FINGERPRINT = Regex(
    "\\b429\\b(?!\\s*ms\\b)|\\brate[-_ ]?limit|\\btoo[-_ ]?many[-_ ]?requests?",
    RegexOption.IGNORE_CASE,
)

internal fun normalizeLinkTarget(raw: String): String {
    val trimmed = raw.trim()
    val unwrapped = if (trimmed.length >= 2 && trimmed.startsWith("<") && trimmed.endsWith(">")) {
        trimmed.substring(1, trimmed.length - 1).trim()
    } else {
        trimmed
    }
    // Decoding only when a '%' is present leaves '+' alone in plain targets, since URLDecoder
    // would turn it into a space.
    if ('%' !in unwrapped) return unwrapped
    // Malformed percent escapes make decode throw, so the unwrapped text is returned as is.
    return runCatching { URLDecoder.decode(unwrapped, "UTF-8") }.getOrElse { unwrapped }
}

internal fun agentNeedsActivation(auth: String?): Boolean =
    auth == "required_missing" || auth == "required_expired"

internal fun sanitizeUploadName(raw: String): String {
    // Control characters, DEL and both path separators are dropped. Leading dots are then
    // stripped, so the name cannot be hidden or relative.
    val stripped = raw.filter { it >= ' ' && it != '\u007f' && it != '/' && it != '\\' }
        .trim()
        .trimStart('.')
    if (stripped.isEmpty()) return "file"
    // The 120 limit is in UTF-8 bytes, not characters.
    if (stripped.toByteArray(Charsets.UTF_8).size <= 120) return stripped
    val dot = stripped.lastIndexOf('.')
    // The extension, including its dot, is kept whole and only the base is shortened. For example,
    // a 130-byte name ending ".pdf" keeps 116 bytes of base.
    val (base, ext) = if (dot > 0) stripped.substring(0, dot) to stripped.substring(dot)
    else stripped to ""
    val budget = 120 - ext.toByteArray(Charsets.UTF_8).size
    val cut = buildString {
        for (ch in base) {
            // The cut is made by whole characters, so a multi-byte character is never split.
            if ((this.toString() + ch).toByteArray(Charsets.UTF_8).size > budget) break
            append(ch)
        }
    }
    return cut.ifEmpty { "file" } + ext
}

internal fun parseAgentThreads(threadsJson: String): List<AgentThreadInfo> {
    // Unparseable JSON yields an empty list rather than an error.
    val arr = runCatching { JSONArray(threadsJson) }.getOrNull() ?: return emptyList()
    return (0 until arr.length()).mapNotNull { i ->
        val obj = arr.opt(i) as? JSONObject ?: return@mapNotNull null
        val id = obj.optString("id")
        // Entries without a non-empty id are skipped. Non-object entries are skipped too.
        if (id.isEmpty()) return@mapNotNull null
        AgentThreadInfo(
            id = id,
            preview = obj.optString("preview"),
            updatedAtSec = if (obj.isNull("updatedAt")) null else obj.optLong("updatedAt"),
        )
    }
}

internal fun isRateLimitMessage(message: String): Boolean = RATE_LIMIT_FINGERPRINT.containsMatchIn(message)
