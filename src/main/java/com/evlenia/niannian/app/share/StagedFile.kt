package com.evlenia.niannian.app.share

import java.io.File

/** 导入前落地的本地副本：文件、入库用的显示名与 MIME。 */
data class StagedFile(val file: File, val displayName: String, val mime: String)
