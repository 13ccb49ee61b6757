/*
 * Holds one lazily built ChatCore per process, with the Android platform bridges attached when it
 * is created.
 */
package com.evlenia.niannian.platform

import android.content.Context
import com.talsania.core.ChatCore

/**
 * 进程内核心单例。第一次访问 [get] 时按当前账号的数据目录创建 ChatCore，
 * 并挂上各平台桥。
 */
object CoreProvider {
    @Volatile
    private var core: ChatCore? = null

    /**
     * Double-checked locking: the volatile read skips the lock once the core exists, and the
     * second check inside synchronized keeps two racing threads from each creating a core; the
     * contexts of later callers are ignored.
     */
    fun get(context: Context): ChatCore = core ?: synchronized(this) {
        core ?: create(context.applicationContext).also { core = it }
    }

    private fun create(appContext: Context): ChatCore {
        val dataDir = AccountPartition.dataDir(appContext).absolutePath
        val sharedDir = AccountPartition.sharedDir(appContext).absolutePath
        return ChatCore(dataDir, sharedDir).apply {
            downloader = AndroidDownloader(appContext)
            scheduler = AndroidScheduler(appContext)
            calendar = AndroidCalendarSync(appContext)
            geofence = AndroidGeofence(appContext)
            documentExtractor = AndroidDocumentExtractor(appContext)
            installer = AndroidAppInstaller(appContext)
            locationProvider = AndroidLocationProvider(appContext)
        }
    }
}
