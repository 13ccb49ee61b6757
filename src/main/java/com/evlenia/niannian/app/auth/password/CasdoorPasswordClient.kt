/*
 * Sends a password sign-in as one POST to the login endpoint on HOST and turns the reply into a
 * PasswordSignInOutcome. The request's query() goes into the URL, and its JSON body is written
 * with a fixed length. A non-200 status drains the error stream and yields Unavailable. A 200 body
 * is read up to a size limit and handed to PasswordSignInJson.parse. The connection is
 * disconnected after a failed write and after the response is handled.
 */
package com.evlenia.niannian.app.auth.password

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URI
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import com.evlenia.niannian.app.auth.authHost

/**
 * The default factory casts the opened connection to HttpsURLConnection; a replacement factory can
 * supply a different connection object.
 */
internal class CasdoorPasswordClient(
    private val connectionFactory: (URL) -> HttpsURLConnection = { url ->
        url.openConnection() as HttpsURLConnection
    }
) {
    fun signIn(request: PasswordSignInRequest): PasswordSignInOutcome {
        val endpoint = URI("https://$HOST/api/login?${request.query()}")
        // The query must not be able to move the request to another scheme or host.
        check(endpoint.scheme == "https" && endpoint.rawAuthority == HOST)
        val payload = request.body().toString().toByteArray(Charsets.UTF_8)
        // Bodies of 2 bytes (the size of "{}") up to 8 KiB pass; any other size throws before a
        // connection is opened.
        require(payload.size in 2..MAX_REQUEST_BYTES)
        val connection = connectionFactory(endpoint.toURL())
        // Redirects are not followed, so a 3xx reply is treated like any other non-200 code and
        // yields Unavailable.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
        connection.readTimeout = READ_TIMEOUT_MILLIS
        connection.doOutput = true
        connection.useCaches = false
        // This sets the Content-Length to the exact payload size, and writing any other number of
        // bytes fails.
        connection.setFixedLengthStreamingMode(payload.size)
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Cache-Control", "no-store")
        try {
            connection.outputStream.use { output -> output.write(payload) }
        } catch (throwable: Throwable) {
            // A write failure closes the connection and rethrows the original throwable, so the
            // caller sees an exception rather than an outcome.
            connection.disconnect()
            throw throwable
        }
        return try {
            if (connection.responseCode != HttpsURLConnection.HTTP_OK) {
                drainBounded(connection.errorStream)
                PasswordSignInOutcome.Unavailable
            } else {
                // An oversized body reads back as empty, and parse then rejects it by its length,
                // giving Unavailable.
                val body = readBounded(connection.inputStream).toString(Charsets.UTF_8)
                PasswordSignInJson.parse(body)
            }
        } finally {
            connection.disconnect()
        }
    }

    // Reads the whole stream; a response over the size limit yields an empty array.
    private fun readBounded(input: InputStream?): ByteArray {
        input ?: return ByteArray(0)
        return input.use { stream ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(2048)
            var total = 0
            while (true) {
                val count = stream.read(buffer)
                if (count < 0) break
                total += count
                // The check runs before the bytes are copied, so 65,536 bytes are returned but
                // 65,537 give an empty array.
                if (total > MAX_RESPONSE_BYTES) return ByteArray(0)
                output.write(buffer, 0, count)
            }
            output.toByteArray()
        }
    }

    private fun drainBounded(input: InputStream?) {
        // Read errors are ignored here, since the body is thrown away and the outcome is already
        // Unavailable.
        runCatching { readBounded(input) }
    }

    private companion object {
        val HOST = authHost("iam.app.example")
        const val MAX_REQUEST_BYTES = 8 * 1024
        const val MAX_RESPONSE_BYTES = 64 * 1024
        const val CONNECT_TIMEOUT_MILLIS = 7_000
        const val READ_TIMEOUT_MILLIS = 10_000
    }
}
