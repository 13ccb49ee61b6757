package com.evlenia.niannian.app.ui.avatar

import android.content.res.Resources
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.lang.ref.WeakReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Decodes sprite sheet frames and caches them weakly: one cache for subsampled bar frames,
 * one for full-size stage frames. Each sheet and sample size decodes under its own lock,
 * on the caller's dispatcher.
 */
object SpriteBitmaps {
    private val bar = HashMap<SpriteSheet, WeakReference<Array<ImageBitmap>>>()
    private val stage = HashMap<SpriteSheet, WeakReference<Array<ImageBitmap>>>()
    /**
     * One mutex per sheet and sample size: bar (2) and stage (1) decodes of one sheet don't block
     * each other, while duplicate loads of one pair wait and reuse the first result.
     */
    private val decoding = HashMap<Pair<SpriteSheet, Int>, Mutex>()

    /** Strong reference that keeps the pinned bar frames from being collected. */
    private var pinned: Map<SpriteSheet, Array<ImageBitmap>> = emptyMap()

    /** Cached bar frames, synchronously and wholly — all of them or none. */
    fun cachedBar(sheets: List<SpriteSheet>, pin: Boolean): Map<SpriteSheet, Array<ImageBitmap>>? =
        synchronized(this) {
            val out = LinkedHashMap<SpriteSheet, Array<ImageBitmap>>(sheets.size.coerceAtLeast(16))
            for (sheet in sheets) {
                // A collected or never-loaded sheet returns null for the whole call, never a
                // partial map.
                out[sheet] = bar[sheet]?.get() ?: return null
            }
            // Pinning replaces the previous pinned set, so sheets no longer pinned become
            // collectible again.
            if (pin) pinned = out
            out
        }

    /** Decodes every bar sheet subsampled. */
    suspend fun loadBar(res: Resources, sheets: List<SpriteSheet>, pin: Boolean): Map<SpriteSheet, Array<ImageBitmap>> {
        val out = LinkedHashMap<SpriteSheet, Array<ImageBitmap>>(sheets.size.coerceAtLeast(16))
        for (sheet in sheets) out[sheet] = load(res, sheet, 2, bar)
        if (pin) synchronized(this) { pinned = out }
        return out
    }

    fun stageCached(sheet: SpriteSheet): Array<ImageBitmap>? = synchronized(this) { stage[sheet]?.get() }

    /** The stage sheet's frames at full size. */
    suspend fun loadStage(res: Resources, sheet: SpriteSheet): Array<ImageBitmap> = load(res, sheet, 1, stage)

    private suspend fun load(
        res: Resources,
        sheet: SpriteSheet,
        sampleSize: Int,
        cache: HashMap<SpriteSheet, WeakReference<Array<ImageBitmap>>>,
    ): Array<ImageBitmap> {
        // Only the map lookup holds the object lock; the decode runs under the suspending mutex,
        // so the lock is never held across a suspension.
        val mutex = synchronized(this) { decoding.getOrPut(sheet to sampleSize) { Mutex() } }
        mutex.withLock {
            // Re-check after acquiring, so a waiter finds the frames another caller just decoded.
            synchronized(this) { cache[sheet]?.get() }?.let { return it }
            val decoded = decode(res, sheet, sampleSize)
            synchronized(this) { cache[sheet] = WeakReference(decoded) }
            return decoded
        }
    }

    private fun decode(res: Resources, sheet: SpriteSheet, sampleSize: Int): Array<ImageBitmap> {
        // A sample size of 2 halves each dimension, quartering the pixels of bar frames.
        val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return Array(sheet.frames.size) { i ->
            // A missing or undecodable frame gets a 1x1 placeholder, so every slot is filled.
            if (sheet.frames[i] == 0) return@Array ImageBitmap(1, 1)
            val bmp = BitmapFactory.decodeResource(res, sheet.frames[i], opts)
                ?: return@Array ImageBitmap(1, 1)
            bmp.setHasMipMap(true)
            bmp.asImageBitmap()
        }
    }
}
