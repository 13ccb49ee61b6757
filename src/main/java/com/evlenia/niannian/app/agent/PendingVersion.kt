package com.evlenia.niannian.app.agent

// 画布上的一条进行中 / 已中断 / 已失败的生成。
data class PendingVersion(
    val id: String,
    val workId: String,
    val parentId: String?,
    val kind: VersionKind,
    val instruction: String,
    val startedAt: Long,
    val failed: String? = null,        // 失败原因；非空 = 已结束失败
    val interrupted: Boolean = false,  // 没等到结果就中断了
    // 重画要用到的原始参数
    val retrySource: String? = null,
    val retryMask: String? = null,
    val retrySize: String? = null,
    val retryCount: Int? = null,
    val failCode: String? = null,      // 失败的种类
    val failStage: String? = null,     // 失败时所处的阶段
)
