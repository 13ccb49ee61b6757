package com.talsania.core

/**
 * Where a model's download stands; [FfiConverterTypeDownloadState] fixes the variants and their
 * tags.
 */
sealed class DownloadState {
    object Idle : DownloadState()

    /** `progress` runs from 0 to 1. */
    data class Downloading(val progress: kotlin.Float) : DownloadState() {
        companion object
    }

    object Verifying : DownloadState()

    data class Ready(val localPath: kotlin.String) : DownloadState() {
        companion object
    }

    /** Attempt `attempt` of `total`, after the failure in `reason`. */
    data class Retrying(
        val attempt: kotlin.UByte,
        val total: kotlin.UByte,
        val progress: kotlin.Float,
        val reason: kotlin.String,
    ) : DownloadState() {
        companion object
    }

    data class Failed(val reason: kotlin.String) : DownloadState() {
        companion object
    }

    companion object
}
