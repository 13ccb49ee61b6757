/*
 * Answers the core's location query from cached last-known fixes only. It returns null when
 * location permission is missing, when no LocationManager is available, when no provider has a
 * fix, or when anything throws.
 */
package com.evlenia.niannian.platform

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.talsania.core.Coord
import com.talsania.core.LocationProvider

/**
 * 已知位置提供平台能力 (FFI 回调接口实现)。
 *
 * 只读**最后已知位置**(不发起主动定位)。
 *
 * 权限缺失 / 最后已知位置不存在 → 返回 null，上游天气工具回退默认城市，
 * 不向用户抛错。
 *
 * [lastKnown] 经 UniFFI 同步回调；Kotlin 异常若穿过 FFI 边界会导致进程闪退。
 * 在此包 try/catch(Throwable)，异常返回 null。
 */
class AndroidLocationProvider(private val context: Context) : LocationProvider {

    override fun lastKnown(): Coord? {
        return try {
            if (!hasPermission()) {
                Log.d(TAG, "无定位权限，天气退到默认城市")
                return null
            }
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null
            // 任一提供商的最后已知位置，取时间最新的（gps / network / passive）
            PROVIDERS.mapNotNull { p -> runCatching { lm.getLastKnownLocation(p) }.getOrNull() }
                .maxByOrNull { it.time }
                ?.let { Coord(lat = it.latitude, lon = it.longitude) }
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 lastKnown 异常已拦截（防 Rust panic 闪退）", t)
            null
        }
    }

    /**
     * Either the coarse or the fine permission is enough.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    private companion object {
        const val TAG = "AndroidLocation"
        val PROVIDERS = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
        )
    }
}
