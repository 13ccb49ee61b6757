/*
 * Immutable data class pairing a folder's tree URI, name and flags with its knowledge base's id
 * and name; lastScanAt may be null.
 */
package com.evlenia.niannian.app

data class UiKbFolder(
    val id: Long, val kbId: Long, val kbName: String, val isPrivate: Boolean,
    val treeUri: String, val displayName: String, val enabled: Boolean, val syncImages: Boolean,
    val lastScanAt: Long?, val fileCount: Long)
