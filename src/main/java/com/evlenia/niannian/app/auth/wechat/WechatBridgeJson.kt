/*
 * Parses bridge replies with a strict hand-written object reader, then checks the exact key set
 * and builds typed responses. parseStart requires four fixed keys, and parseComplete picks the
 * Code or Uri shape from the key set. Per-field type and length checks fall to helper extensions.
 * The checks written here throw IllegalArgumentException on failure.
 */
package com.evlenia.niannian.app.auth.wechat

import org.json.JSONObject
import org.json.JSONTokener

internal object WechatBridgeJson {
    fun parseStart(serialized: String): WechatStartResponse = parse(serialized).let { root ->
        requireExactFields(root, setOf("transaction_id", "wechat_state", "wechat_app_id", "expires_in"))
        WechatStartResponse(
            transactionId = root.requiredOpaque("transaction_id"),
            wechatState = root.requiredOpaque("wechat_state"),
            wechatAppId = root.requiredString("wechat_app_id", 1, 128),
            expiresInSeconds = root.requiredTtl(),
        )
    }

    fun parseComplete(serialized: String): WechatCompleteResponse = parse(serialized).let { root ->
        val fields = root.keys().asSequence().toSet()
        // The key set alone picks the shape: {"authorization_uri": ..., "expires_in": 300} becomes
        // Uri, and any extra or missing key falls to else.
        when (fields) {
            setOf("authorization_code", "state", "expires_in") -> {
                // The keys already match here, so this call only rejects JSON null values.
                requireExactFields(root, fields)
                WechatCompleteResponse.Code(
                    authorizationCode = root.requiredAuthorizationCode("authorization_code"),
                    state = root.requiredOpaque("state"),
                    expiresInSeconds = root.requiredTtl(),
                )
            }
            setOf("authorization_uri", "expires_in") -> {
                requireExactFields(root, fields)
                WechatCompleteResponse.Uri(
                    authorizationUri = root.requiredString("authorization_uri", 64, 8192),
                    expiresInSeconds = root.requiredTtl(),
                )
            }
            else -> throw IllegalArgumentException("unexpected complete response shape")
        }
    }

    // Strict object parser: rejects empty or duplicate keys and any trailing content.
    private fun parse(serialized: String): JSONObject {
        require(serialized.length in 2..16 * 1024)
        val tokener = JSONTokener(serialized)
        require(tokener.nextClean() == '{')
        val result = JSONObject()
        val names = mutableSetOf<String>()
        // An empty object "{}" returns at once, still requiring end of input after it.
        if (tokener.nextClean() == '}') {
            require(tokener.nextClean() == Char.MIN_VALUE)
            return result
        }
        tokener.back()
        while (true) {
            val key = tokener.nextValue() as? String
            // Keys must be non-empty strings, and names.add returns false on a repeat, so
            // {"a":1,"a":2} fails.
            require(key != null && key.isNotEmpty() && names.add(key))
            require(tokener.nextClean() == ':')
            result.put(key, tokener.nextValue())
            when (tokener.nextClean()) {
                '}' -> break
                ',' -> Unit
                else -> throw IllegalArgumentException("Failed requirement.")
            }
        }
        // nextClean returns Char.MIN_VALUE at end of input, so any text after the closing brace
        // fails.
        require(tokener.nextClean() == Char.MIN_VALUE)
        return result
    }

    /**
     * Only integral JSON numbers from 1 to 600 pass: 300 passes, while 300.5 or "300" throws.
     */
    private fun JSONObject.requiredTtl(): Long = when (val value = get("expires_in")) {
        is Byte, is Short, is Int, is Long -> (value as Number).toLong().also { require(it in 1..600) }
        else -> throw IllegalArgumentException("Failed requirement.")
    }

    /**
     * The key sets must match exactly, and no listed field may be JSON null.
     */
    private fun requireExactFields(json: JSONObject, fields: Set<String>) {
        require(json.keys().asSequence().toSet() == fields)
        require(fields.none { json.isNull(it) })
    }
}
