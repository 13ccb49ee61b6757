package com.evlenia.niannian.app

import com.evlenia.niannian.app.agent.HandoffFile

/**
 * 「工作台」建议弹框的当前状态。
 *
 * 状态二段式:
 *  - 未发送:sent = false。
 *  - 已发送:sent = true。
 */
data class WorkbenchSuggestInfo(
    /** 建议的任务文本 */
    val question: String,
    /** 相关的外部应用文件,默认为空列表 */
    val files: List<HandoffFile> = emptyList(),
    /** true = 已发送给工作台;false = 待发送 */
    val sent: Boolean = false,
)
