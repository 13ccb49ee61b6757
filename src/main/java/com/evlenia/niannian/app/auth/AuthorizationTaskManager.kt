/*
 * Finds this app's tasks that involve AppAuth's AuthorizationManagementActivity and finishes and
 * removes them. Failures come back as a Result instead of being thrown.
 */
package com.evlenia.niannian.app.auth

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import net.openid.appauth.AuthorizationManagementActivity

internal class AuthorizationTaskManager(context: Context) {
    private val appContext = context.applicationContext
    private val managementComponent =
        ComponentName(appContext, AuthorizationManagementActivity::class.java)

    /**
     * A task matches if the activity is its base, top or original activity, or its base intent's
     * component. Any exception, including a missing ActivityManager, ends the loop as a failed
     * Result, leaving later tasks untouched.
     */
    fun finishStaleTask(): Result<Unit> = runCatching {
        val activityManager = appContext.getSystemService(ActivityManager::class.java)
            ?: error("ActivityManager is unavailable")
        for (task in activityManager.appTasks) {
            val info = task.taskInfo
            val belongsToAppAuth = info.baseActivity == managementComponent ||
                info.topActivity == managementComponent ||
                info.origActivity == managementComponent ||
                info.baseIntent?.component == managementComponent
            if (belongsToAppAuth) task.finishAndRemoveTask()
        }
    }
}
