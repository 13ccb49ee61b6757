package com.evlenia.niannian.app.share

/** 分享过来的一段文字：派生的文件名与正文。 */
data class SharedText(val fileName: String, val content: String)
