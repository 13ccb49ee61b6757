/*
 * Carries the resulting file id and whether the import hit deduplication.
 */
package com.talsania.core

/** 导入结果。`deduped`=true 表示命中去重。 */
data class KbImportResult(
    var fileId: Long,
    var deduped: Boolean,
) {
    companion object
}
