/*
 * Forwards model download and cancel callbacks to ModelDownloadService. Each method catches any
 * Throwable and only logs it, so neither call ever reports a failure to its caller.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.util.Log

import com.talsania.core.DownloadRequest
import com.talsania.core.Downloader

/**
 * 端侧模型下载平台能力 (FFI 回调接口实现)。
 *
 * 委托给 [ModelDownloadService] (前台服务)：download 触发下载；cancel 取消对应下载。
 * 这里包一层 try/catch(Throwable)，防任何异常穿过 uniffi FFI 边界导致进程闪退。
 */
class AndroidDownloader(private val context: Context) : Downloader {

    override fun download(request: DownloadRequest): Unit {
        try {
            ModelDownloadService.start(context, request)
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 download 异常已拦截（防 Rust panic 闪退）", t)
        }
    }

    /**
     * Cancellation is keyed by the model id string, not by the original request.
     */
    override fun cancel(modelId: String): Unit {
        try {
            ModelDownloadService.cancel(context, modelId)
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 cancel 异常已拦截（防 Rust panic 闪退）", t)
        }
    }

    private companion object {
        const val TAG = "AndroidDownloader"
    }
}
