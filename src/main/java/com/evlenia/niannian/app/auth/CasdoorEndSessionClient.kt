/*
 * Calls an end-session endpoint with a plain GET and reports whether the server accepted it.
 * endSession parses the URI, then asks send for one outcome per attempt. Status below 400
 * finishes, 4xx and connection-setup failures give up, and 5xx or I/O errors are retried once
 * after a pause. Connection creation and sleeping are constructor parameters with defaults.
 */
package com.evlenia.niannian.app.auth

import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class CasdoorEndSessionClient internal constructor(
    private val connectionFactory: (URL) -> HttpsURLConnection = { url ->
        url.openConnection() as HttpsURLConnection
    },
    private val sleep: (Long) -> Unit = Thread::sleep,
) {
    // An unparsable URI returns false. With MAX_ATTEMPTS 2, a RETRY on attempt 0 sleeps 1,500 ms
    // and tries again; a RETRY on attempt 1 returns false without sleeping.
    fun endSession(endSessionUri: String): Boolean {
        val endpoint = runCatching { URL(endSessionUri) }.getOrNull() ?: return false
        repeat(MAX_ATTEMPTS) { attemptIndex ->
            when (send(endpoint)) {
                Attempt.DONE -> return true
                Attempt.GIVE_UP -> return false
                Attempt.RETRY -> {
                    if (attemptIndex == MAX_ATTEMPTS - 1) return false
                    try {
                        sleep(RETRY_DELAY_MILLIS)
                    } catch (_: InterruptedException) {
                        // Restores the interrupt flag so callers still see the interruption, and
                        // stops retrying.
                        Thread.currentThread().interrupt()
                        return false
                    }
                }
            }
        }
        return false
    }

    private fun send(endpoint: URL): Attempt {
        val connection = try {
            (connectionFactory(endpoint)).apply {
                // Redirects are not followed, so a 3xx reply counts as DONE.
                instanceFollowRedirects = false
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT_MILLIS
                readTimeout = READ_TIMEOUT_MILLIS
                useCaches = false
                setRequestProperty("Accept", "*/*")
                setRequestProperty("Cache-Control", "no-store")
            }
        } catch (_: Throwable) {
            return Attempt.GIVE_UP
        }

        val result = try {
            val code = connection.responseCode
            // Error bodies come from errorStream and others from inputStream; the body is read and
            // discarded either way.
            drain(if (code >= HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream)
            when {
                code < HTTP_BAD_REQUEST -> Attempt.DONE
                code < HTTP_SERVER_ERROR -> Attempt.GIVE_UP
                else -> Attempt.RETRY
            }
        } catch (_: Throwable) {
            // Failures reading the status or body, such as timeouts, are retried.
            Attempt.RETRY
        }
        try {
            // A failing disconnect is ignored so it cannot change the outcome.
            connection.disconnect()
        } catch (_: Throwable) {
        }
        return result
    }

    // Reads and discards a bounded amount of the body so the connection can be reused.
    private fun drain(input: InputStream?) {
        input ?: return
        runCatching {
            input.use { stream ->
                val buffer = ByteArray(2048)
                var total = 0
                // Stops at end of stream or once the counted total passes 64 KiB. Read errors are
                // swallowed by runCatching, and use closes the stream.
                while (total <= MAX_RESPONSE_BYTES && stream.read(buffer) >= 0) {
                    total += buffer.size
                }
            }
        }
    }

    private enum class Attempt {
        DONE,
        RETRY,
        GIVE_UP,
    }

    private companion object {
        const val MAX_ATTEMPTS: Int = 2
        const val RETRY_DELAY_MILLIS: Long = 1_500L
        const val CONNECT_TIMEOUT_MILLIS: Int = 7_000
        const val READ_TIMEOUT_MILLIS: Int = 7_000
        const val MAX_RESPONSE_BYTES: Int = 64 * 1024
        private const val HTTP_BAD_REQUEST = 400
        private const val HTTP_SERVER_ERROR = 500
    }
}
