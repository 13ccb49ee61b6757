/*
 * Runs as a foreground service that listens to GPS and network location updates and detects
 * geofence crossings itself. Each fix is compared against every request in GeofenceStore, whose
 * per-reminder inside flag carries state between fixes. A crossing in the requested direction
 * reports to the core, posts an alert and removes that request. The service stops itself when
 * location permission is missing or no requests remain.
 */
package com.evlenia.niannian.platform

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import androidx.core.content.ContextCompat

/**
 * 地理围栏后台监听（GPS/网络定位），用 LocationListener 自行检测进出事件：
 *
 * - 以前台服务（常驻通知）运行，围栏全部撤销后自停
 * - 上次在圈外、本次在圈内 → 进入事件；上次在圈内、本次在圈外 → 离开事件
 * - 触发后经 ChatCore.reportGeofenceTriggered 上报，并弹出提醒通知
 */
class GeofenceService : Service() {

    private val locationManager: LocationManager by lazy {
        getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) = evaluate(location)
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // startForeground runs before requestUpdates, so the service is already in the foreground
        // even when it stops itself for lack of permission.
        startForeground(FG_NOTIF_ID, buildForegroundNotification())
        requestUpdates()
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again and registers updates again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    private fun requestUpdates() {
        if (!hasLocationPermission()) {
            stopSelf()
            return
        }
        // 逐个已启用的定位源注册更新（最小间隔 30s、最小位移 20m）
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            // Disabled providers are skipped; if both are off, nothing is registered.
            if (!locationManager.isProviderEnabled(provider)) continue
            try {
                locationManager.requestLocationUpdates(
                    provider, MIN_INTERVAL_MS, MIN_DISTANCE_M, listener,
                )
            } catch (_: SecurityException) {
                // 权限被撤销时忽略该定位源
            }
        }
    }

    /**
     * Runs on the main thread's looper, since updates were requested from onCreate without a
     * looper argument.
     */
    private fun evaluate(loc: Location) {
        for (req in GeofenceStore.snapshot()) {
            val center = Location("").apply {
                latitude = req.lat
                longitude = req.lon
            }
            // distanceTo gives metres, so for a radius of 100 a fix 80 m away is inside and one
            // 150 m away is outside.
            val nowInside = loc.distanceTo(center) <= req.radiusM
            val wasInside = GeofenceStore.wasInside(req.reminderId)
            // 进入：上次在圈外、本次在圈内；离开：上次在圈内、本次在圈外
            val fire = if (req.onEnter) !wasInside && nowInside else wasInside && !nowInside
            // The new state is stored before firing so the next fix compares against this one.
            GeofenceStore.setInside(req.reminderId, nowInside)
            if (fire) {
                CoreProvider.get(applicationContext).reportGeofenceTriggered(req.reminderId)
                notifyArrival(req.title, req.reminderId)
                GeofenceStore.remove(req.reminderId) // 一次性，触发即撤
            }
        }
        // This runs after the loop, so requests removed by firing can stop the service on the same
        // fix.
        if (GeofenceStore.isEmpty()) stopSelf()
    }

    private fun notifyArrival(title: String, reminderId: Long) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists keeps the single existing channel, so this
        // call can run for every alert.
        nm.createNotificationChannel(
            NotificationChannel(
                ALERT_CHANNEL_ID,
                getString(R.string.reminder_channel_name),
                NotificationManager.IMPORTANCE_HIGH,
            )
        )
        val text = title.ifBlank { getString(R.string.reminder_fallback_text) }
        val notification = Notification.Builder(this, ALERT_CHANNEL_ID)
            .setContentTitle(getString(R.string.geofence_notification_title))
            .setContentText(text)
            .setSmallIcon(android.R.drawable.ic_dialog_map)
            .setAutoCancel(true)
            .build()
        // For example, reminder 7 posts as 3107; a repeated alert for the same reminder replaces
        // its earlier notification.
        nm.notify(ALERT_NOTIF_BASE + reminderId.toInt(), notification)
    }

    private fun buildForegroundNotification(): Notification {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(
                FG_CHANNEL_ID,
                getString(R.string.geofence_service_channel),
                NotificationManager.IMPORTANCE_LOW, // 常驻通知用低重要度
            )
        )
        return Notification.Builder(this, FG_CHANNEL_ID)
            .setContentTitle(getString(R.string.geofence_service_running))
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .build()
    }

    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    override fun onDestroy() {
        // Unregisters the listener so that no fixes arrive after the service is destroyed.
        locationManager.removeUpdates(listener)
        super.onDestroy()
    }

    companion object {
        private const val FG_CHANNEL_ID = "geofence_service"
        private const val FG_NOTIF_ID = 3001
        private const val ALERT_CHANNEL_ID = "task_reminder"
        /** 围栏提醒通知 id 的偏移量 */
        private const val ALERT_NOTIF_BASE = 3100
        /** 位移至少 20m 才回调 */
        private const val MIN_DISTANCE_M = 20f
        private const val MIN_INTERVAL_MS = 30_000L
    }
}
