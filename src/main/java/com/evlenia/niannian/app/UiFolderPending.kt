package com.evlenia.niannian.app

// ── 文件夹纳入（SAF） ──
data class UiFolderPending(
    val treeUri: String,      // SAF treeUri
    val displayName: String,  // 文件夹名
    val fileCount: Int,       // 可纳入文件总数
    val totalBytes: Long,     // 文件总大小
    val skippedImages: Int,   // 跳过的图片数
    val denied: Boolean,      // 文件夹拒读
)
