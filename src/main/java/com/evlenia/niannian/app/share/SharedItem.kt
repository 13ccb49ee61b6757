package com.evlenia.niannian.app.share

import android.net.Uri

/** 一个分享过来的文件候选：Uri、显示名、MIME 与大小。 */
data class SharedItem(
    val uri: Uri,
    val displayName: String,
    val mime: String,
    val size: Long,
)
