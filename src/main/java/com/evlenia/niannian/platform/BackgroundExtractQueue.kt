/*
 * Runs document extraction requests one at a time on a single named background thread, and lets
 * callers flag a file id for cancellation. The shared cancelling set links cancel with queued and
 * running jobs. A flagged job reports failure before it parses, and a running parse checks the set
 * through its callback.
 */
package com.evlenia.niannian.platform

import android.content.Context
import com.talsania.core.ExtractRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 文档提取任务串行执行器（单线程）。已标记取消的任务在开始前直接上报失败，
 * 解析过程中也会检查取消标记。
 */
object BackgroundExtractQueue {
    private val exec: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "kb-extract-bg")
    }
    private val cancelling: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /**
     * Returns false only when the executor refuses the job; the application context is captured
     * for the queued task instead of the caller's context.
     */
    fun submit(context: Context, request: ExtractRequest): Boolean {
        val app = context.applicationContext
        return runCatching {
            exec.execute {
                val core = CoreProvider.get(app)
                if (cancelling.remove(request.fileId)) {
                    core.reportExtractFailed(request.fileId, "cancelled")
                    return@execute
                }
                runCatching {
                    val parser = DocumentParser(app)
                    parser.parse(
                        request.fileId,
                        request.uri,
                        request.mime,
                    ) { cancelling.contains(request.fileId) }
                }.onFailure { e ->
                    core.reportExtractFailed(request.fileId, e.message ?: "extract error")
                }
                // Clears the flag after the run so a later resubmission of the same id is not
                // treated as cancelled.
                cancelling.remove(request.fileId)
            }
        }.isSuccess
    }

    fun cancel(fileId: Long) {
        cancelling.add(fileId)
    }
}
