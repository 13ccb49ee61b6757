package com.talsania.core

/**
 * 检索命中来源。
 */
data class KbSource(
    var fileId: Long,
    /** 文件名 */
    var displayName: String,
    /** 块所在页码（可为 null） */
    var page: Long?,
    /** 命中片段 */
    var snippet: String,
) {
    /**
     * Empty companion: extensions on KbSource.Companion are called as KbSource.name(...).
     */
    companion object
}
