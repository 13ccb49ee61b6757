/*
 * Immutable memory record whose createdAt defaults to 0 and sessionId to null, so callers may omit
 * both.
 */
package com.evlenia.niannian.app

data class UiMemory(val id: Long, val content: String, val kind: String, val source: String,
                    val createdAt: Long = 0, val sessionId: String? = null)
