package com.evlenia.niannian.app

/** 下载进度。 */
data class UiDownloadStats(
    val downloadedBytes: ULong,
    val totalBytes: ULong,
    val speedBps: ULong,
)
