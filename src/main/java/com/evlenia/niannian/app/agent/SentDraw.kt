package com.evlenia.niannian.app.agent

// 上次发出去的生成请求及发出时间。
data class SentDraw(val args: DrawArgs, val at: Long)
