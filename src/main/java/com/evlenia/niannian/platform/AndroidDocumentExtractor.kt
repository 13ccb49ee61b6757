/*
 * Implements the core DocumentExtractor callbacks. An extraction request goes to
 * DocumentExtractService first, and to BackgroundExtractQueue when the service does not start; a
 * cancel is sent to both. Every callback runs through the private callback wrapper, so an
 * exception becomes a logged error plus a fixed fallback value and never leaves the method.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.util.Log

import com.talsania.core.DocumentExtractor
import com.talsania.core.ExtractRequest

/**
 * 文档提取平台能力 (FFI 回调接口实现)。
 *
 * 委托给 [DocumentExtractService] (前台服务) 启动抽取任务；未能启动时
 * 兜底走 [BackgroundExtractQueue] 排队。
 *
 * extract/cancel 经 FFI 回调进来；Kotlin 中未捕获的异常若穿过 uniffi FFI 边界会导致
 * 进程闪退。这里包一层 try/catch(Throwable)，截获任何异常不向上传播 FFI 边界。
 */
class AndroidDocumentExtractor(private val context: Context) : DocumentExtractor {

    /**
     * 调度一个抽取任务。任何异常都在此吞掉并返回 false：宁可调度失败，也绝不把进程带崩。
     * 全部 FFI 回调同防，统一经 [callback]。
     */
    override fun extract(request: ExtractRequest): Boolean = callback("extract", false) {
        // 优先前台服务；未能启动 → 兜底后台队列。
        val started = DocumentExtractService.start(context, request)
        // Returns true as soon as the service starts; otherwise the result is whatever the queue's
        // submit reports.
        if (started) true else BackgroundExtractQueue.submit(context, request)
    }

    override fun cancel(fileId: Long): Unit = callback("cancel", Unit) {
        DocumentExtractService.cancel(context, fileId)
        // 兜底队列侧同样取消。
        BackgroundExtractQueue.cancel(fileId)
        Unit
    }

    /** FFI 回调鲁棒封装：调用方法体，任何异常仅记日志吞掉(返回 [fallback])，绝不向上传播穿 FFI。 */
    private inline fun <T> callback(method: String, fallback: T, block: () -> T): T =
        try {
            block()
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 $method 异常已拦截（防 Rust panic 闪退）", t)
            fallback
        }

    private companion object {
        const val TAG = "AndroidDocumentExtractor"
    }
}
