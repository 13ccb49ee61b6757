package com.evlenia.niannian.app.share

/**
 * 知识库分享目标：id、名称与是否私有。
 */
data class ShareKb(val id: Long, val name: String, val isPrivate: Boolean)
