/*
 * Sends the OTP code request and the sign-in request as JSON POSTs to one fixed HTTPS origin, then
 * hands the HTTP status and body text to NativeOtpJson to build the typed outcome. Both public
 * methods go through post. It builds and checks the URI, caps the request size, configures the
 * connection and returns null on any exception raised during the exchange, which the callers turn
 * into Unavailable. A response body is kept only for a 200 reply typed as JSON that carries
 * no-store, and every read is capped in size.
 */
package com.evlenia.niannian.app.auth.otp

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URI
import java.net.URL
import java.util.Locale
import com.evlenia.niannian.app.auth.authHost
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/**
 * The connection factory can be replaced, for example to supply a preconfigured connection; the
 * default casts whatever connection the URL opens.
 */
class NativeOtpClient(
    private val connectionFactory: (URL) -> HttpsURLConnection = { url ->
        url.openConnection() as HttpsURLConnection
    },
) {
    fun requestCode(dest: OtpDest): OtpCodeRequestOutcome {
        val response = post(path = dest.codePath, query = null, body = dest.codeBody())
            ?: return OtpCodeRequestOutcome.Unavailable
        return NativeOtpJson.codeOutcome(response.first, response.second)
    }

    fun signIn(request: OtpSignInRequest): OtpSignInOutcome {
        val response = post(request.dest.loginPath, request.query(), request.body())
            ?: return OtpSignInOutcome.Unavailable
        return NativeOtpJson.signInOutcome(response.first, response.second)
    }

    private fun post(path: String, query: String?, body: JSONObject): Pair<Int, String?>? {
        // The query string is appended exactly as given, so it must already be encoded.
        val uri = URI(if (query == null) "$ORIGIN$path" else "$ORIGIN$path?$query")
        // Only ever talk to the fixed auth host over HTTPS.
        check(uri.scheme == "https" && uri.rawAuthority == HOST)
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        // These checks run before the try block, so a violation throws to the caller instead of
        // yielding null; the lower bound of 2 is the size of the empty object "{}".
        require(bytes.size in 2..MAX_REQUEST_BYTES)
        val connection = connectionFactory(uri.toURL())
        // Because redirects are not followed, a 3xx reply comes back as its status with a null
        // body, which the JSON mapping treats as Unavailable.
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
            connection.outputStream.use { output -> output.write(bytes) }
            val status = connection.responseCode
            if (status != HttpsURLConnection.HTTP_OK) {
                // Error bodies are read up to the cap and discarded; the caller only gets the
                // status.
                drainBounded(connection.errorStream)
                return status to null
            }
            // The body is only read when it is JSON marked as non-cacheable.
            val mime = connection.contentType?.substringBefore(';')?.trim()?.lowercase(Locale.ROOT)
            // For example, a header value of "private, No-Store" splits into "private" and
            // "no-store", so the check passes.
            val noStore = connection.getHeaderField("Cache-Control").orEmpty()
                .split(',').map { it.trim().lowercase(Locale.ROOT) }
                .contains("no-store")
            if (mime != "application/json" || !noStore) {
                drainBounded(connection.inputStream)
                return status to null
            }
            val responseBytes = readBounded(connection.inputStream)
            // An oversized body gives a 200 with a null payload, which NativeOtpJson rejects.
            return status to responseBytes?.toString(Charsets.UTF_8)
        } catch (_: Exception) {
            return null
        } finally {
            connection.disconnect()
        }
    }

    // Returns null for a missing stream or once more than MAX_RESPONSE_BYTES arrive (16,384 bytes
    // pass, 16,385 do not); use closes the stream on every path.
    private fun readBounded(input: InputStream?): ByteArray? = input.use { stream ->
        if (stream == null) return null
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(2048)
        var total = 0
        while (true) {
            val count = stream.read(buffer)
            if (count < 0) break
            total += count
            if (total > MAX_RESPONSE_BYTES) return null
            output.write(buffer, 0, count)
        }
        output.toByteArray()
    }

    private fun drainBounded(input: InputStream?) {
        // Both the result and any exception are ignored.
        runCatching { readBounded(input) }
    }

    companion object {
        private val HOST = authHost("login.example")
        private val ORIGIN = "https://$HOST"
        private const val MAX_REQUEST_BYTES = 8_192
        private const val MAX_RESPONSE_BYTES = 16_384
        private const val CONNECT_TIMEOUT_MILLIS = 7_000
        private const val READ_TIMEOUT_MILLIS = 10_000
    }
}
