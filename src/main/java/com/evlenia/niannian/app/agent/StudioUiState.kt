package com.evlenia.niannian.app.agent

// 工作台 UI 状态。
data class StudioUiState(
    // 可用性：null=未知。
    val available: Boolean? = null,
    // 作品列表：null=未加载。
    val works: List<WorkSummary>? = null,
    val worksHasMore: Boolean = false,
    // 当前打开作品
    val activeWorkId: String? = null,
    val activeTitle: String = "",
    val versions: List<VersionItem> = emptyList(),
    val pending: List<PendingVersion> = emptyList(),
    val selectedId: String? = null,
    // 封面文件→本地路径。
    val coverPaths: Map<String, String> = emptyMap(),
    // 新建作品请求计数。
    val newWorkRequest: Int = 0,
    // 外显错误
    val error: Pair<String, String>? = null,
    val heldDraw: DrawArgs? = null,
    val refill: String? = null,
) {
    // 有未失败的待定版本即视为正在绘制。
    val drawing: Boolean
        get() = pending.any { it.failed == null }
}
