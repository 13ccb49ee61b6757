package com.evlenia.niannian.app

import com.talsania.core.AttachmentKind

/**
 * 本地附件草稿，本层只持本地路径。
 *
 * @property kind 附件类型（[AttachmentKind.IMAGE] / [AttachmentKind.DOCUMENT]）。
 * @property path 本地绝对文件路径。
 * @property name 展示名（文件名）。
 * @property sizeBytes 文件字节数。
 */
data class UiAttachment(
    val kind: AttachmentKind,
    val path: String,
    val name: String,
    val sizeBytes: Long = 0L,
)
