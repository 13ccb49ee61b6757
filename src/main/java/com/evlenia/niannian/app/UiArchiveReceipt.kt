package com.evlenia.niannian.app

/**
 * 一次归档落地的回执。
 *
 * @param fileId   入库后的文件 id。
 * @param kbName   目标知识库名。
 * @param displayName 目标文件名。
 * @param deduped  true = 命中库内已有，复用既存行未新增。
 */
data class UiArchiveReceipt(
    val fileId: Long,
    val kbName: String,
    val displayName: String,
    val deduped: Boolean,
)
