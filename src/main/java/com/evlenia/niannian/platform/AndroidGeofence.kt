/*
 * Keeps the watched geofences in GeofenceStore and ties GeofenceService's lifetime to that store.
 * add stores the request and then starts the foreground service, and remove deletes the entry and
 * stops the service once the store is empty. Both methods catch and log any Throwable.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.content.Intent
import android.util.Log

import com.talsania.core.Geofence
import com.talsania.core.GeofenceRequest

/**
 * 围栏监视平台能力 (FFI 回调接口实现)。
 *
 * 持久化围栏请求并确保 [GeofenceService] 前台服务在跑(add/remove)。
 * 这里包 try/catch(Throwable)，拦截异常不穿 FFI 边界(见 [AndroidScheduler])。
 */
class AndroidGeofence(private val context: Context) : Geofence {

    override fun add(request: GeofenceRequest) {
        try {
            GeofenceStore.put(request)
            // 新增/更新围栏后确保服务在跑
            val intent = Intent(context, GeofenceService::class.java)
            // A failure to start the service is discarded here, so the request stays stored even
            // if the service is not running.
            runCatching { context.startForegroundService(intent) }
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 add 异常已拦截（防 Rust panic 闪退）", t)
        }
    }

    override fun remove(reminderId: Long) {
        try {
            GeofenceStore.remove(reminderId)
            // 一个围栏都没了就停服务
            if (GeofenceStore.isEmpty()) {
                context.stopService(Intent(context, GeofenceService::class.java))
            }
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 remove 异常已拦截（防 Rust panic 闪退）", t)
        }
    }

    private companion object {
        const val TAG = "AndroidGeofence"
    }
}
