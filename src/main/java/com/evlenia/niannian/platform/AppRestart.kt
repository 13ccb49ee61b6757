/*
 * Relaunches the app's launch activity in a cleared task and then ends the current process.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.content.Intent

/**
 * 进程级重启：拉起主 Activity 的新实例 → 退出旧进程。
 */
object AppRestart {
    fun restart(context: Context) {
        val app = context.applicationContext
        // If the package has no launch intent, or startActivity fails, the process still exits
        // without starting a new activity.
        app.packageManager.getLaunchIntentForPackage(app.packageName)?.apply {
            // 清栈：拉起全新任务。
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }?.let { activityIntent ->
            runCatching { app.startActivity(activityIntent) }
        }
        // 退出旧进程。
        Runtime.getRuntime().exit(0)
    }
}
