package com.evlenia.niannian.app.share

/** 分享的文件超过单文件上限；消息为该文件的显示名。 */
class TooLargeException(val displayName: String) : Exception(displayName)
