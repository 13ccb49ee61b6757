/*
 * Mutable record of an authorized folder linked to a knowledge base by kbId; lastScanAt may be
 * null.
 */
package com.talsania.core

/** 已授权文件夹。`treeUri`=SAF 树 URI 字串。 */
data class KbFolderInfo(
    var id: Long,
    var kbId: Long,
    var treeUri: String,
    var displayName: String,
    var enabled: Boolean,
    var syncImages: Boolean,
    var lastScanAt: Long?,
    var createdAt: Long,
) {
    companion object
}
