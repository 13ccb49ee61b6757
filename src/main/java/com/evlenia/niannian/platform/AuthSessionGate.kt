/*
 * Keeps an authenticated-session deadline in a small marker file and issues generation tokens so
 * callers can tell whether the session they started under is still the same one. Reads go through
 * snapshot, which checks the cached or on-disk state under the monitor lock. When the marker is
 * expired or in the 16-byte layout, snapshot tries to take the transition lock and rewrite it as
 * inactive. Writers hold the transition lock for the whole change and the monitor lock for each
 * read-modify-write. The generation advances on every deactivation and on every activation from an
 * inactive state, so older tokens stop matching.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object AuthSessionGate {
    /**
     * Equality compares only the generation captured when the session was seen active.
     */
    data class SessionToken internal constructor(internal val generation: Long)

    private const val MARKER_FILE = "authenticated_session.marker"
    private const val LEGACY_MARKER_SIZE = 16
    /**
     * Three big-endian longs: magic, deadline, generation; the 16-byte layout lacks the
     * generation.
     */
    private const val MARKER_SIZE = 24
    private const val MARKER_MAGIC = 5642519217883852849L
    /**
     * A written deadline of 0 means explicitly inactive; inspectLocked reports it as inactive
     * without demanding cleanup.
     */
    private const val INACTIVE_DEADLINE = 0L

    /**
     * Guards sessionGeneration, cached and marker file IO; where both locks are held,
     * transitionLock is taken first.
     */
    private val lock = Any()
    private val transitionLock = ReentrantLock()
    /**
     * Long.MIN_VALUE is excluded because a persisted MIN_VALUE generation is treated as no
     * generation.
     */
    private var sessionGeneration = SecureRandom().nextLong().let {
        if (it == Long.MIN_VALUE) 0L else it
    }
    @Volatile
    private var cached: CachedState? = null

    fun isActive(context: Context): Boolean = activeUntil(context) != null

    fun activeUntil(context: Context): Long? {
        val appContext = context.applicationContext
        return snapshot(appContext, markerFile(appContext)).activeUntilEpochMs
    }

    fun isPersistedInactive(context: Context): Boolean {
        val appContext = context.applicationContext
        return snapshot(appContext, markerFile(appContext)).persistedInactive
    }

    /**
     * Both the snapshot, which may clean up an expired marker, and a fresh locked inspection must
     * be active before a token is issued.
     */
    fun capture(context: Context): SessionToken? {
        val appContext = context.applicationContext
        val file = markerFile(appContext)
        val displaySnapshot = snapshot(appContext, file)
        return synchronized(lock) {
            val now = System.currentTimeMillis()
            val currentSnapshot = inspectLocked(file, now)
            if (displaySnapshot.activeUntilEpochMs != null &&
                currentSnapshot.activeUntilEpochMs != null
            ) SessionToken(sessionGeneration) else null
        }
    }

    /**
     * A token from generation 7 fails here after any deactivation, even if the session was later
     * reactivated, because that moves the generation to 8 and then 9.
     */
    fun current(context: Context, origin: SessionToken): Boolean {
        val appContext = context.applicationContext
        val file = markerFile(appContext)
        val displaySnapshot = snapshot(appContext, file)
        return synchronized(lock) {
            val now = System.currentTimeMillis()
            val currentSnapshot = inspectLocked(file, now)
            displaySnapshot.activeUntilEpochMs != null &&
                currentSnapshot.activeUntilEpochMs != null &&
                origin.generation == sessionGeneration
        }
    }

    @Throws(IOException::class)
    fun setActiveUntil(context: Context, activeUntilEpochMs: Long): Boolean {
        val appContext = context.applicationContext
        val file = markerFile(appContext)
        transitionLock.lock()
        try {
            // A pass that cleaned up leaves cached at the inactive deadline, so the following pass
            // can write the new deadline.
            while (true) {
                // Set whenever the marker was deactivated, so private work is stopped afterwards.
                var cleanupPerformed = false
                val result = try {
                    synchronized(lock) {
                        val now = System.currentTimeMillis()
                        // A deadline already in the past is applied as a plain deactivation.
                        if (activeUntilEpochMs <= now) {
                            cleanupPerformed = true
                            deactivateLocked(file)
                            return@synchronized ActivationResult.Inactive
                        }
                        val inspected = inspectLocked(file, now)
                        if (inspected.invalidationRequired) {
                            cleanupPerformed = true
                            runCatching { deactivateLocked(file) }
                            ActivationResult.RetryAfterCleanup
                        } else {
                            // Extending a live session keeps its generation so existing tokens
                            // stay valid; starting from inactive gets a new one, e.g. 5 becomes 6.
                            val replacementGeneration = if (inspected.activeUntilEpochMs != null) {
                                sessionGeneration
                            } else {
                                nextGeneration(sessionGeneration)
                            }
                            writeMarker(file, activeUntilEpochMs, replacementGeneration)
                            // Generation and cache change only after the write succeeds; if
                            // writeMarker throws, both stay as they were and the exception leaves
                            // the loop.
                            sessionGeneration = replacementGeneration
                            cached = CachedState(file.absolutePath, activeUntilEpochMs, false)
                            // The clock is read again because the deadline may pass while the file
                            // is written.
                            if (activeUntilEpochMs <= System.currentTimeMillis()) {
                                cleanupPerformed = true
                                deactivateLocked(file)
                                ActivationResult.Inactive
                            } else {
                                ActivationResult.Active
                            }
                        }
                    }
                } finally {
                    // Runs after the monitor lock is released but while transitionLock is still
                    // held.
                    if (cleanupPerformed) stopPrivateWork(appContext)
                }
                when (result) {
                    ActivationResult.Active -> return true
                    ActivationResult.Inactive -> return false
                    ActivationResult.RetryAfterCleanup -> continue
                }
            }
        } finally {
            transitionLock.unlock()
        }
    }

    @Throws(IOException::class)
    fun setActive(context: Context, active: Boolean) {
        // Only deactivation is accepted here; passing true throws IllegalArgumentException.
        require(!active) { "A session deadline is required; use setActiveUntil(context, epochMs)" }
        val appContext = context.applicationContext
        val file = markerFile(appContext)
        transitionLock.withLock { deactivateForTransition(appContext, file) }
    }

    @Throws(IOException::class)
    private fun deactivateForTransition(context: Context, file: File) {
        try {
            synchronized(lock) { deactivateLocked(file) }
        } finally {
            // Work is stopped even when writing the inactive marker failed.
            stopPrivateWork(context)
        }
    }

    private enum class ActivationResult {
        Active,
        Inactive,
        RetryAfterCleanup,
    }

    @Throws(IOException::class)
    private fun deactivateLocked(file: File) {
        // Loads the cache first so the bump starts from the persisted generation, not only the
        // in-memory one.
        inspectLocked(file, System.currentTimeMillis())
        val replacementGeneration = nextGeneration(sessionGeneration)
        try {
            writeMarker(file, INACTIVE_DEADLINE, replacementGeneration)
        } catch (error: Throwable) {
            // On a failed write the marker is deleted and memory still records inactive with a new
            // generation, so earlier tokens are rejected before the error is rethrown.
            runCatching { AtomicFile(file).delete() }
            sessionGeneration = replacementGeneration
            cached = CachedState(file.absolutePath, INACTIVE_DEADLINE, false)
            throw error
        }
        sessionGeneration = replacementGeneration
        cached = CachedState(file.absolutePath, INACTIVE_DEADLINE, false)
    }

    private fun snapshot(context: Context, file: File): ResolvedState {
        val displaySnapshot = synchronized(lock) { inspectLocked(file, System.currentTimeMillis()) }
        if (!displaySnapshot.invalidationRequired) return displaySnapshot

        // Another transition is in progress; report what was seen instead of waiting.
        if (!transitionLock.tryLock()) return displaySnapshot
        try {
            val outcome = synchronized(lock) {
                val inspected = inspectLocked(file, System.currentTimeMillis())
                if (inspected.invalidationRequired) {
                    runCatching { deactivateLocked(file) }
                    // The result reads as inactive whether or not the rewrite succeeded.
                    ResolvedState(null, true) to true
                } else {
                    inspected to false
                }
            }
            if (outcome.second) stopPrivateWork(context)
            return outcome.first
        } finally {
            transitionLock.unlock()
        }
    }

    /**
     * Caller must hold lock. With now=1000, a deadline of 1500 is active, 0 is plain inactive, and
     * 1000 or 400 is inactive and needs invalidation, as are legacy markers.
     */
    private fun inspectLocked(file: File, nowEpochMs: Long): ResolvedState {
        val current = cached
        val resolved = if (
            current == null ||
            current.path != file.absolutePath
        ) {
            // The file is read only when the cache is empty or the path differs; otherwise the
            // cached state is reused.
            val persisted = readMarker(file)
            val persistedGeneration = persisted?.generation
            val resolvedGeneration = persistedGeneration?.takeIf {
                it != Long.MIN_VALUE
            }
            resolvedGeneration?.let { sessionGeneration = it }
            CachedState(
                path = file.absolutePath,
                activeUntilEpochMs = persisted?.activeUntilEpochMs,
                legacy = persisted != null && resolvedGeneration == null,
            ).also { cached = it }
        } else current
        if (resolved.legacy) return ResolvedState(null, true, true)
        // A missing or unreadable marker counts as inactive without cleanup.
        val deadline = resolved.activeUntilEpochMs ?: return ResolvedState(null, true)
        if (deadline == INACTIVE_DEADLINE) return ResolvedState(null, true)
        return if (deadline > nowEpochMs) {
            ResolvedState(deadline, false)
        } else {
            ResolvedState(null, true, true)
        }
    }

    private fun readMarker(file: File): PersistedMarker? {
        // Any read error, wrong length or wrong magic yields null, handled like a missing file.
        return runCatching {
            AtomicFile(file).openRead().use { input ->
                val bytes = input.readBytes()
                if (bytes.size != LEGACY_MARKER_SIZE && bytes.size != MARKER_SIZE) return null
                val buffer = ByteBuffer.wrap(bytes)
                if (buffer.long != MARKER_MAGIC) return null
                PersistedMarker(
                    activeUntilEpochMs = buffer.long,
                    generation = if (bytes.size == MARKER_SIZE) buffer.long else null,
                )
            }
        }.getOrNull()
    }

    @Throws(IOException::class)
    private fun writeMarker(file: File, activeUntilEpochMs: Long, generation: Long) {
        // AtomicFile writes to a separate file that finishWrite moves into place, so readers see
        // the old or the new marker, never a partial one.
        file.parentFile?.mkdirs()
        val atomicFile = AtomicFile(file)
        val output = atomicFile.startWrite()
        try {
            val payload = ByteBuffer.allocate(MARKER_SIZE)
                .putLong(MARKER_MAGIC)
                .putLong(activeUntilEpochMs)
                .putLong(generation)
                .array()
            output.write(payload)
            atomicFile.finishWrite(output)
        } catch (error: Throwable) {
            // Discards the partial file before rethrowing.
            runCatching { atomicFile.failWrite(output) }
            throw error
        }
    }

    private fun markerFile(context: Context): File {
        // noBackupFilesDir is excluded from automatic backup, so a restored device does not bring
        // back the marker.
        return File(context.noBackupFilesDir, MARKER_FILE)
    }

    private fun nextGeneration(current: Long): Long {
        val candidate = current + 1L
        // Long.MAX_VALUE + 1 wraps to MIN_VALUE, so that step returns MIN_VALUE + 1 instead.
        return if (candidate == Long.MIN_VALUE) current + 2L else candidate
    }

    private fun stopPrivateWork(context: Context) {
    }

    private data class PersistedMarker(
        val activeUntilEpochMs: Long,
        val generation: Long?,
    )

    private data class CachedState(
        val path: String,
        val activeUntilEpochMs: Long?,
        val legacy: Boolean,
    )

    private data class ResolvedState(
        val activeUntilEpochMs: Long?,
        val persistedInactive: Boolean,
        val invalidationRequired: Boolean = false,
    )
}
