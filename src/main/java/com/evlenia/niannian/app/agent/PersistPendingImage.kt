/*
 * Saves an image card's bytes as a PNG in the app cache, either decoding inline base64 or
 * downloading from the card's remote URL, then passes the file path to PersistImageResult on the
 * main thread, or null if any step fails.
 */
package com.evlenia.niannian.app.agent

import android.app.Application
import android.util.Base64
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PersistPendingImage(
    private val app: Application,
    private val card: AgentCard.Image,
    private val model: AgentViewModel,
) {

    suspend fun run() {
        val path = runCatching {
            val dir = File(app.cacheDir, "workbench-images").apply { mkdirs() }
            // Keeps only letters, digits, '-' and '_', so the id "a/b.c" becomes the file
            // "wb-abc.png".
            val safe = card.id.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
            val out = File(dir, "wb-$safe.png")
            // A non-empty file from an earlier run is reused without decoding or downloading.
            if (!out.exists() || out.length() == 0L) {
                val bytes =
                    if (card.base64.isNotEmpty()) {
                        Base64.decode(card.base64, Base64.DEFAULT)
                    } else {
                        val conn =
                            URL("https://workbench.example${card.remoteUrl}")
                                .openConnection()
                                .apply {
                                    // Timeouts are in milliseconds: 15 s to connect and 60 s to
                                    // read.
                                    connectTimeout = 15_000
                                    readTimeout = 60_000
                                }
                        conn.getInputStream().use { it.readBytes() }
                    }
                out.writeBytes(bytes)
            }
            out.absolutePath
        }.getOrNull()
        withContext(Dispatchers.Main) { PersistImageResult(model, card, path).run() }
    }
}
