/*
 * Describes one knowledge-base source: a file, its optional page and a snippet.
 */
package com.evlenia.niannian.app

data class KbSourceInfo(
    val fileId: Long,
    val displayName: String,
    val page: Long?,
    val snippet: String,
    val uri: String? = null,
    val mime: String? = null,
)
