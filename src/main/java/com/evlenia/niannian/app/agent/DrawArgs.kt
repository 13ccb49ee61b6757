/*
 * Holds a draw prompt plus optional inputs, each left null when not given.
 */
package com.evlenia.niannian.app.agent

data class DrawArgs(
    val prompt: String,
    val source: String? = null,
    val mask: String? = null,
    val size: String? = null,
    val count: Int? = null,
    val parentId: String? = null,
    val workId: String? = null,
)
