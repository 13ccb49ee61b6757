package com.evlenia.niannian.app.agent

// 作品的一个版本。
data class VersionItem(
    val id: String,
    val medium: Medium,
    val file: String,
    val url: String,
    val previewFile: String?,
    val workId: String,
    val parentId: String?,
    val kind: VersionKind,
    val instruction: String,
    val width: Int,
    val height: Int,
    val at: Long,
    // 本地路径；可为 null。
    val localPath: String? = null,
)
