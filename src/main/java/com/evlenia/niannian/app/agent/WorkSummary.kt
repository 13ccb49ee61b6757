/*
 * An immutable summary of one work: medium, title, optional cover and preview files, count and
 * update time.
 */
package com.evlenia.niannian.app.agent

data class WorkSummary(
    val workId: String,
    val medium: Medium,
    val title: String,
    val coverFile: String?,
    val coverPreviewFile: String?,
    val count: Int,
    val updatedAt: Long,
)
