package com.talsania.core

/**
 * 文件夹扫描结果分类：
 *   ingest 待接入条目；missing、dropped、retried 为各类计数。
 */
data class KbFolderScanResult(
    var ingest: List<KbFolderEntry>,
    var missing: Long,
    var dropped: Long,
    var retried: Long,
    /** treeUri 不可用 */
    var treeUnavailable: Boolean,
) {
    /**
     * Left empty; extensions on KbScanResult.Companion get a type-qualified call site.
     */
    companion object
}
