/*
 * Answers whether reminders can reach the user: notification, calendar and SMS permissions, exact
 * alarm capability and background restriction. It also opens the system screens where the user can
 * change the last two. Capabilities that an older API level lacks count as granted or
 * unrestricted. Background-run setup is tracked in one private preferences file with two flags.
 * openBackgroundRunSettings sets the "opened" flag and confirmBackgroundRunSetup sets the
 * "confirmed" flag, but requiresBackgroundRunSetup reads only the confirmed one. So opening the
 * settings screen alone never clears the requirement.
 */
package com.evlenia.niannian.platform

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

object ReminderPermissions {
    /**
     * Both flags live in this one file and default to false, so a fresh install reports neither
     * opened nor confirmed.
     */
    private const val PREFS = "reminder_permissions"
    private const val KEY_BACKGROUND_SETUP_OPENED = "background_setup_opened"
    private const val KEY_BACKGROUND_SETUP_CONFIRMED = "background_setup_confirmed"

    fun hasNotificationPermission(context: Context): Boolean {
        // Before API 33, posting notifications needs no runtime grant, so the check is skipped and
        // the result is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun hasCalendarPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED

    fun hasSmsPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) ==
            PackageManager.PERMISSION_GRANTED

    fun canScheduleExactAlarms(context: Context): Boolean {
        // Exact alarm gating starts at API 31; earlier versions always allow them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }

    fun isBackgroundRestricted(context: Context): Boolean {
        // ActivityManager.isBackgroundRestricted exists only from API 28, so older devices report
        // unrestricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.isBackgroundRestricted
    }

    fun requiresBackgroundRunSetup(context: Context): Boolean {
        // A platform restriction wins over the stored confirmation, so confirming never hides it.
        if (isBackgroundRestricted(context)) return true
        // Example: an unrestricted device matching this manufacturer or brand check returns true
        // until confirmBackgroundRunSetup stores true. Any other unrestricted device returns
        // false.
        val isHyperOs =
            Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) ||
                Build.BRAND.equals("Redmi", ignoreCase = true)
        if (!isHyperOs) return false
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_BACKGROUND_SETUP_CONFIRMED, false)
    }

    /**
     * This becomes true once openBackgroundRunSettings has launched either screen; it says nothing
     * about whether the user changed anything.
     */
    fun backgroundRunSettingsOpened(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_BACKGROUND_SETUP_OPENED, false)

    fun confirmBackgroundRunSetup(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_BACKGROUND_SETUP_CONFIRMED, true)
            .apply()
    }

    fun openExactAlarmSettings(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // The package URI scopes the request screen to this app. NEW_TASK is needed because the
        // context may not be an Activity.
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
            .setData(Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun openBackgroundRunSettings(context: Context) {
        val appDetails = Uri.fromParts("package", context.packageName, null)
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        // This targets a vendor-specific activity by explicit component, passing this app's
        // package name and label as extras.
        val hyperOsIntent = Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY")
            .setComponent(
                ComponentName(
                    "com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
                ),
            )
            .putExtra("package_name", context.packageName)
            .putExtra("package_label", appName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val fallback = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(appDetails)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // If that component is absent, startActivity throws and the standard app-details screen
        // opens instead. If the fallback also throws, the exception propagates and the opened flag
        // below is not written.
        try {
            context.startActivity(hyperOsIntent)
        } catch (_: Exception) {
            context.startActivity(fallback)
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_BACKGROUND_SETUP_OPENED, true)
            .apply()
    }
}
