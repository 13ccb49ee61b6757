package com.talsania.core

/**
 * Host-side model downloader: [download] fetches one model and reports back through
 * ChatCore.reportDownload*; [cancel] stops it by model id.
 */
interface Downloader {
    fun download(request: DownloadRequest)

    fun cancel(modelId: String)

    companion object
}
