/*
 * Fetches a credits account as raw JSON over an authenticated GET and turns every outcome into Ok,
 * Unauthorized or Failed. fetch builds the connection and always disconnects it. readResponse maps
 * the status code and reads a size-capped body. Exceptions from either stage become Failed.
 */
package com.evlenia.niannian.platform

import android.util.Log
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 积分账户取数：用 HttpURLConnection 发 GET，把原始 JSON 交给调用方解析。
 * 鉴权靠 Bearer 头。结果分成三态：成功、未授权、失败。
 */
object CreditsFetcher {
    private const val TAG = "CreditsFetcher"
    private const val CONNECT_TIMEOUT_MS = 8_000
    private const val READ_TIMEOUT_MS = 10_000
    /** 响应体上限；超出此数的响应按失败处理 */
    private const val MAX_BYTES = 64 * 1024

    sealed interface Result {
        data class Ok(val json: String) : Result
        /** 未授权（HTTP 401/403 或根本没有令牌） */
        data object Unauthorized : Result
        /** 网络异常、非预期状态码或响应体无效 */
        data object Failed : Result
    }

    fun fetch(url: String, bearer: String?): Result {
        // A null or blank token returns Unauthorized without any network call.
        if (bearer.isNullOrBlank()) return Result.Unauthorized
        val conn = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $bearer")
                setRequestProperty("Cache-Control", "no-cache")
            }
        } catch (e: Exception) {
            Log.w(TAG, "取积分失败", e)
            return Result.Failed
        }
        return try {
            readResponse(conn)
        } catch (e: Exception) {
            Log.w(TAG, "取积分失败", e)
            Result.Failed
        } finally {
            conn.disconnect()
        }
    }

    private fun readResponse(conn: HttpURLConnection): Result {
        val code = conn.responseCode
        if (code == 401 || code == 403) {
            Log.w(TAG, "取积分未授权：HTTP $code")
            return Result.Unauthorized
        }
        if (code != 200) {
            Log.w(TAG, "取积分失败：HTTP $code")
            return Result.Failed
        }
        // use closes the stream even when the size check returns from readResponse directly out of
        // this inline lambda.
        val json = conn.inputStream.use { stream ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(8 * 1024)
            while (true) {
                val n = stream.read(buf)
                // read returns -1 at end of stream, which ends the loop.
                if (n <= 0) break
                // The check runs before writing: with 61440 bytes buffered, an 8192-byte read
                // gives 69632, which is over 65536, so the whole fetch fails rather than being
                // truncated.
                if (out.size() + n > MAX_BYTES) {
                    Log.w(TAG, "积分读数超过 64KB，按异常处理")
                    return Result.Failed
                }
                out.write(buf, 0, n)
            }
            String(out.toByteArray(), Charsets.UTF_8)
        }
        // An empty or whitespace-only 200 body counts as Failed.
        return if (json.isBlank()) Result.Failed else Result.Ok(json)
    }
}
