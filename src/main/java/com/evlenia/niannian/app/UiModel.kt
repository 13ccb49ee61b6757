package com.evlenia.niannian.app

import com.talsania.core.DownloadState
import com.talsania.core.ModelKind

/** A downloadable on-device model as shown in the UI. */
data class UiModel(
    val id: String,
    val kind: ModelKind,
    val displayName: String,
    val blurb: String,
    val sizeBytes: ULong,
    val state: DownloadState,
)
