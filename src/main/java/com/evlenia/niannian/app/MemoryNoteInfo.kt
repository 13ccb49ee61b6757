package com.evlenia.niannian.app

/**
 * 记忆笔记信息：记忆 id、内容，以及 [undone]（是否已撤销）。
 */
data class MemoryNoteInfo(
    val memoryId: Long,
    val content: String,
    val undone: Boolean = false,
)
