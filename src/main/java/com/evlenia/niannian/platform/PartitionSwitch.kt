/*
 * Runs three teardown steps against the core from CoreProvider and the app's notification manager,
 * all through the application context; a step that throws is dropped and the later steps still
 * run.
 */
package com.evlenia.niannian.platform

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.talsania.core.DownloadState

/**
 * 清理当前分区：取消在途下载 → unregisterPending → 取消全部通知。
 * 各步独立 runCatching，尽力而为。
 */
object PartitionSwitch {

    fun cleanUpCurrentPartition(context: Context) {
        val app = context.applicationContext
        val core = CoreProvider.get(app)

        // 1. 取消所有在途下载
        runCatching {
            // Only Downloading and Retrying models are cancelled; the inner runCatching keeps one
            // failed cancel from ending the loop.
            core.listModels().forEach { info ->
                if (info.state is DownloadState.Downloading || info.state is DownloadState.Retrying) {
                    runCatching { core.cancelDownload(info.id) }
                }
            }
        }

        // 2. 取消挂起注册
        runCatching { core.unregisterPending() }

        // 3. 取消全部通知
        runCatching { NotificationManagerCompat.from(app).cancelAll() }
    }
}
