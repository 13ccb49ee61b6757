/*
 * Sends JSON POST requests to two fixed paths on one HTTPS host and passes the reply text to
 * WechatBridgeJson. start and complete build bodies and call post, which pins the URL, sets limits
 * and headers, and writes the body. post accepts only a 200 reply with a JSON content type and a
 * no-store Cache-Control. Failures raise WechatBridgeException, while malformed arguments fail
 * earlier with IllegalArgumentException.
 */
package com.evlenia.niannian.app.auth.wechat

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

import javax.net.ssl.HttpsURLConnection
import com.evlenia.niannian.app.auth.authHost

import org.json.JSONObject

internal class WechatBridgeClient(
    private val connectionFactory: (URL) -> HttpsURLConnection = { url ->
        url.openConnection() as HttpsURLConnection
    },
) {
    fun start(request: WechatStartRequest): WechatStartResponse {
        val response = post(START_PATH, request.toJson())
        return WechatBridgeJson.parseStart(response)
    }

    fun complete(transactionId: String, state: String, code: String): WechatCompleteResponse {
        // Ids must be 16 to 512 characters of letters, digits and . _ ~ -, checked before any
        // connection opens.
        require(transactionId.matches(OPAQUE_INPUT) && transactionId.length in 16..512)
        require(state.matches(OPAQUE_INPUT) && state.length in 16..512)
        // The code only needs 1 to 1024 characters with no CR, LF or NUL.
        require(code.isNotEmpty() && code.length <= 1024 && !code.contains('\r') && !code.contains('\n') && !code.contains('\u0000'))
        return WechatBridgeJson.parseComplete(post(COMPLETE_PATH, JSONObject()
            .put("transaction_id", transactionId)
            .put("state", state)
            .put("code", code)))
    }

    private fun post(path: String, body: JSONObject): String {
        val url = URI("$ORIGIN$path")
        // Throws IllegalStateException unless the URL is https on exactly HOST with no query.
        check(url.scheme == "https" && url.rawAuthority == HOST && url.rawQuery == null)
        val bytes = body.toString().toByteArray()
        require(bytes.size in 2..MAX_REQUEST_BYTES)
        val connection = connectionFactory(url.toURL())
        // Redirects stay off, so a 3xx reply counts as non-200 and fails below.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
        connection.readTimeout = READ_TIMEOUT_MILLIS
        connection.doOutput = true
        connection.useCaches = false
        connection.setFixedLengthStreamingMode(bytes.size)
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Cache-Control", "no-store")
        try {
            connection.outputStream.use { it.write(bytes) }
            val status = connection.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                // The error body is read under the same cap and discarded with any failure
                // swallowed, so the thrown exception carries the status.
                drainBounded(connection.errorStream)
                throw WechatBridgeException(status)
            }
            requireJsonContentType(connection.contentType)
            requireNoStore(connection.getHeaderField("Cache-Control"))
            return String(readBounded(connection.inputStream))
        } finally {
            connection.disconnect()
        }
    }

    private fun readBounded(input: InputStream?): ByteArray {
        // A null stream, an empty body or one over MAX_RESPONSE_BYTES throws with a null status.
        input ?: throw WechatBridgeException(null)
        input.use { stream ->
            val output = ByteArrayOutputStream()
            var total = 0
            val buffer = ByteArray(2048)
            while (true) {
                val count = stream.read(buffer)
                if (count < 0) break
                total += count
                // Eight full 2048-byte reads total exactly 16384 and pass, while one more byte
                // reaches 16385 and throws before it is kept.
                if (total > MAX_RESPONSE_BYTES) throw WechatBridgeException(null)
                output.write(buffer, 0, count)
            }
            if (total == 0) throw WechatBridgeException(null)
            return output.toByteArray()
        }
    }

    private fun drainBounded(input: InputStream?) { runCatching { readBounded(input) } }

    private fun requireJsonContentType(value: String?) {
        // The match ignores case and parameters: "Application/JSON; charset=utf-8" passes, and a
        // missing header fails.
        val mediaType = value?.substringBefore(';')?.trim()?.lowercase()
        if (mediaType != "application/json") throw WechatBridgeException(null)
    }

    private fun requireNoStore(value: String?) {
        // A missing header yields one empty directive and fails, while "private, No-Store" passes.
        val directives = (value ?: "").split(',').map { it.trim().lowercase() }
        if ("no-store" !in directives) throw WechatBridgeException(null)
    }

    private companion object {
        val HOST = authHost("iam.auth.example")
        val ORIGIN = "https://$HOST"
        const val START_PATH = "/api/wechat/native/login/start"
        const val COMPLETE_PATH = "/api/wechat/native/login/complete"
        const val MAX_REQUEST_BYTES = 16 * 1024
        const val MAX_RESPONSE_BYTES = 16 * 1024
        const val CONNECT_TIMEOUT_MILLIS = 7000
        const val READ_TIMEOUT_MILLIS = 10000
        val OPAQUE_INPUT = Regex("^[A-Za-z0-9._~-]+$")
    }
}
