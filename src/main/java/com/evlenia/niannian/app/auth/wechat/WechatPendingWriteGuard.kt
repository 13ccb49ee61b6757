/*
 * A lock-guarded generation counter drops pending-transaction writes that a later clear has
 * overtaken. beginAndClear returns a new generation, which the caller later passes to
 * writeIfCurrent. Any clear made in between raises the counter, so the stale write is skipped and
 * returns false.
 */
package com.evlenia.niannian.app.auth.wechat

class WechatPendingWriteGuard {
    private val lock = Any()
    private var generation = 0L

    fun beginAndClear(clear: () -> Unit): Long = synchronized(lock) {
        generation += 1L
        clear()
        generation
    }

    fun writeIfCurrent(expectedGeneration: Long, write: () -> Unit): Boolean = synchronized(lock) {
        if (expectedGeneration != generation) {
            false
        } else {
            write()
            true
        }
    }

    fun currentGeneration(): Long = synchronized(lock) { generation }

    /**
     * Clears only while the caller's generation is still current. The new generation then also
     * invalidates that caller's own later writes.
     */
    fun invalidateAndClearIfCurrent(expectedGeneration: Long, clear: () -> Unit): Boolean = synchronized(lock) {
        if (expectedGeneration != generation) {
            false
        } else {
            generation += 1L
            clear()
            true
        }
    }

    /**
     * Always bumps the generation and clears, whatever generation any caller holds.
     */
    fun invalidateAndClear(clear: () -> Unit) = synchronized(lock) {
        generation += 1L
        clear()
    }
}
