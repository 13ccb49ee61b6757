/*
 * Describes one file record whose origin and text flags come from its tags list, which is empty by
 * default.
 */
package com.evlenia.niannian.app

data class UiKbFile(
    val id: Long,
    val displayName: String,
    val uri: String,
    val mime: String,
    val sizeBytes: Long,
    val indexStatus: String,
    val category: String?,
    val summary: String?,
    val tags: List<String> = emptyList(),
) {
    /**
     * Matches only the exact "folder-sync" element, not a prefix or substring.
     */
    val isFolderSync: Boolean get() = "folder-sync" in tags
    /** 分享接收（share-in）。 */
    val isShareIn: Boolean get() = "share-in" in tags
    /**
     * False for an empty tags list, like every flag here.
     */
    val hasNoText: Boolean get() = "no-text" in tags
    /** 来自对话上传（chat-upload）。 */
    val isChatUpload: Boolean get() = "chat-upload" in tags
}
