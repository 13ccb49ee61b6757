package com.evlenia.niannian.app.agent

/** 正文一屏上的版本框：已落盘版本（item）或待确认生成（pending）。*/
data class VersionSlot(
    val id: String,
    val item: VersionItem?,
    val pending: PendingVersion?,
    val label: String,
    val parentLabel: String?,
    val instruction: String,
)
