/*
 * Describes one file by its path, name and size in bytes.
 */
package com.evlenia.niannian.app.agent

data class HandoffFile(
    val path: String,
    val name: String,
    val sizeBytes: Long,
)
