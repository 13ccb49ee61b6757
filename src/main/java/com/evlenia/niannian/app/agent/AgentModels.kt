/*
 * Turns loosely typed protocol JSON into AgentCard values and approval requests, using opt
 * accessors so that missing fields become defaults instead of exceptions. itemToCard is the entry
 * point that AgentFold uses for both live items and snapshots. It dispatches on the item type and
 * calls textOf, toChanges with diffStats, and displayCommand. The top-level helpers each work
 * alone: they handle link targets, auth state, upload names, thread lists and rate-limit
 * detection.
 */
package com.evlenia.niannian.app.agent

import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

/** Parse helpers that turn raw protocol JSON into [AgentCard]s and approval requests. */
object AgentModels {
    /**
     * org.json isNull is true both for an absent key and for JSON null, so both map to null
     * instead of optString's empty default.
     */
    private fun JSONObject.strOrNull(key: String): String? = if (isNull(key)) null else optString(key)

    private fun JSONObject.longOrNull(key: String): Long? = if (isNull(key)) null else optLong(key)

    /**
     * A text field wins even when it is empty. Otherwise the text of each content object is joined
     * with no separator, and entries that are not objects add nothing.
     */
    fun textOf(item: JSONObject): String {
        item.strOrNull("text")?.let { return it }
        val content = item.optJSONArray("content") ?: return ""
        val sb = StringBuilder()
        for (i in 0 until content.length()) {
            sb.append(content.opt(i).let { (it as? JSONObject)?.optString("text") ?: "" })
        }
        return sb.toString()
    }

    fun diffStats(
        diff: String,
        kind: String,
    ): Pair<Int, Int> {
        // Dropping one trailing newline stops it from counting as an extra line; e.g. "a\nb\n"
        // with kind "add" gives (2, 0).
        val lines = diff.removeSuffix("\n").split("\n")
        // For other kinds, lines starting with '+' count as added and lines starting with '-' as
        // removed; e.g. ["+x", "-y", " z"] gives (1, 1).
        return when (kind) {
            "add" -> lines.size to 0
            "delete" -> 0 to lines.size
            else ->
                lines.count { it.startsWith("+") } to
                    lines.count { it.startsWith("-") && !it.startsWith("\\") }
        }
    }

    /** raw protocol `fileChange.changes` → [AgentCard.Change]s.
     *  A missing kind defaults to "update" and a trailing slash in the path
     *  still yields a name. */
    fun toChanges(raw: JSONArray?): List<AgentCard.Change> {
        if (raw == null) return emptyList()
        return (0 until raw.length()).mapNotNull { idx ->
            val obj = raw.opt(idx) as? JSONObject ?: return@mapNotNull null
            val diff = obj.optString("diff")
            val kind = obj.optJSONObject("kind")?.optString("type").takeUnless { it.isNullOrEmpty() } ?: "update"
            val path = obj.optString("path")

            val (add, del) = diffStats(diff, kind)
            // The name is the last path segment, e.g. "src/a.kt" gives "a.kt".
            val name = path.substringAfterLast('/').ifEmpty { path }
            AgentCard.Change(path, name, kind, diff, add, del)
        }
    }

    fun itemToCard(item: JSONObject?): AgentCard? {
        if (item == null) return null
        // Items without a non-empty id yield null, and AgentFold skips those.
        val id = item.strOrNull("id").orEmpty().ifEmpty { return null }
        // An agent message is flagged as commentary only when phase is exactly "commentary".
        // Unknown types become Other cards labelled with their text, else with the type name, else
        // with "item".
        return when (item.optString("type")) {
            "userMessage" -> AgentCard.User(id, textOf(item))
            "agentMessage" -> AgentCard.Agent(id, textOf(item), item.strOrNull("phase") == "commentary")
            "reasoning" -> {
                // Entries are plain strings or text objects; a non-empty
                // summary is preferred over content.
                val summary = item.optJSONArray("summary")
                val arr =
                    if (summary != null && summary.length() > 0) {
                        summary
                    } else {
                        item.optJSONArray("content")
                    }
                val blocks =
                    arr?.let { a ->
                        (0 until a.length()).map { i ->
                            when (val entry = a.opt(i)) {
                                is String -> entry
                                is JSONObject -> entry.optString("text")
                                else -> ""
                            }
                        }
                    } ?: emptyList()
                AgentCard.Reasoning(id, blocks)
            }
            "commandExecution" ->
                AgentCard.Command(
                    id,
                    title = displayCommand(item),
                    output = item.strOrNull("aggregatedOutput"),
                    exitCode = item.longOrNull("exitCode"),
                    durationMs = item.longOrNull("durationMs"),
                    status = item.strOrNull("status"),
                )
            "fileChange" -> AgentCard.FileChanges(id, toChanges(item.optJSONArray("changes")), item.strOrNull("status"))
            "imageGeneration" ->
                AgentCard.Image(
                    id,
                    base64 = item.optString("result"),
                    status = item.strOrNull("status"),
                    failure = item.optJSONObject("failure")?.strOrNull("type"),
                    remoteUrl = item.strOrNull("resultUrl"),
                )
            else -> AgentCard.Other(id, textOf(item).ifEmpty { item.optString("type").ifEmpty { "item" } })
        }
    }

    /** Display command: the first command action's command, else the raw
     *  `command` field, else "(command)". */
    fun displayCommand(o: JSONObject): String {
        // Only the first command action is consulted.
        o.optJSONArray("commandActions")?.optJSONObject(0)?.optString("command")
            ?.takeIf { it.isNotEmpty() }?.let { return it }
        val raw = o.strOrNull("command")
        return if (raw.isNullOrEmpty()) "(command)" else raw
    }

    /** Decision name: the string itself, or the first key of an object decision. */
    fun decisionKey(d: Any?): String =
        when (d) {
            is String -> d
            is JSONObject -> d.keys().asSequence().firstOrNull() ?: "unknown"
            else -> "unknown"
        }

    fun toApproval(
        idJson: String,
        method: String,
        paramsJson: String,
    ): AgentApprovalRequest {
        // Malformed params become an empty object, so a request is still built with default
        // decisions.
        val o = runCatching { JSONObject(paramsJson) }.getOrNull() ?: JSONObject()
        // Each decision keeps its name plus the raw JSON to send back: the string accept becomes
        // key accept with JSON "\"accept\"", and an object like {"x":{}} becomes key x with its
        // own JSON text. A missing or empty array falls back to accept and decline.
        val decisions =
            o.optJSONArray("availableDecisions")?.takeIf { it.length() > 0 }?.let { a ->
                (0 until a.length()).map { i ->
                    val raw = a.opt(i)
                    AgentDecision(decisionKey(raw), if (raw is String) JSONObject.quote(raw) else raw.toString())
                }
            } ?: listOf(
                AgentDecision("accept", "\"accept\""),
                AgentDecision("decline", "\"decline\""),
            )
        // Only command-execution approvals carry a command; for other methods it is null.
        return AgentApprovalRequest(
            idJson = idJson,
            method = method,
            command = if (method == "item/commandExecution/requestApproval") displayCommand(o) else null,
            cwd = o.strOrNull("cwd"),
            reason = o.strOrNull("reason"),
            decisions = decisions,
        )
    }
}

/**
 * Case-insensitive; it matches a standalone 429 not followed by "ms", "rate limit" with an
 * optional hyphen, underscore or space, and "too many request(s)". So "HTTP 429" matches but "took
 * 429 ms" does not.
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
    }.removePrefix("file:")
    // URLDecoder also turns '+' into a space, so targets without '%' are returned as they are and
    // keep their plus signs; a failed decode keeps the undecoded text.
    if ('%' !in unwrapped) return unwrapped
    return runCatching { URLDecoder.decode(unwrapped, "UTF-8") }.getOrElse { unwrapped }
}

/**
 * Only these two auth states count; null or any other value gives false.
 */
internal fun agentNeedsActivation(auth: String?): Boolean =
    auth == "required_missing" || auth == "required_expired"

internal fun sanitizeUploadName(raw: String): String {
    // Removes control characters, DEL and both slash kinds, then trims and strips leading dots, so
    // the name cannot name a directory or start with a dot.
    val stripped = raw.filter { it >= ' ' && it != '\u007f' && it != '/' && it != '\\' }
        .trim()
        .trimStart('.')
    if (stripped.isEmpty()) return "file"
    // The limit is 120 UTF-8 bytes, not characters.
    if (stripped.toByteArray(Charsets.UTF_8).size <= 120) return stripped
    val dot = stripped.lastIndexOf('.')
    // The extension is taken from the last dot, including the dot itself.
    val (base, ext) = if (dot > 0) stripped.substring(0, dot) to stripped.substring(dot)
    else stripped to ""
    val budget = 120 - ext.toByteArray(Charsets.UTF_8).size
    // Keeps whole characters while the base still fits the budget. A 200-character ASCII base with
    // ".txt" keeps 116 characters; with 3-byte characters it keeps 38, which is 114 bytes.
    val cut = buildString {
        for (ch in base) {
            if ((this.toString() + ch).toByteArray(Charsets.UTF_8).size > budget) break
            append(ch)
        }
    }
    return cut.ifEmpty { "file" } + ext
}

internal fun parseAgentThreads(threadsJson: String): List<AgentThreadInfo> {
    // Invalid JSON gives an empty list, and entries without an id are skipped.
    val arr = runCatching { JSONArray(threadsJson) }.getOrNull() ?: return emptyList()
    return (0 until arr.length()).mapNotNull { i ->
        val obj = arr.opt(i) as? JSONObject ?: return@mapNotNull null
        val id = obj.optString("id")
        if (id.isEmpty()) return@mapNotNull null
        AgentThreadInfo(
            id = id,
            preview = obj.optString("preview"),
            updatedAtSec = if (obj.isNull("updatedAt")) null else obj.optLong("updatedAt"),
        )
    }
}

/**
 * Searches for a match anywhere in the text, so "Error: Too Many Requests" counts.
 */
internal fun isRateLimitMessage(message: String): Boolean = RATE_LIMIT_FINGERPRINT.containsMatchIn(message)
