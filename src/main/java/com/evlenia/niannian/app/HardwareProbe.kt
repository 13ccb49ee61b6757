/*
 * Reads CPU instruction features from /proc/cpuinfo and checks for 64-bit ARM ABI support; both
 * checks keep no state and can be called in any order.
 */
package com.evlenia.niannian.app

import android.os.Build
import java.io.File

/** 轻量硬件信息探针：检测 ROM/SoC 层关键指令支持。 */
object HardwareProbe {

    /** `/proc/cpuinfo` 的 Features 行去重集合；失败或无记录时为空。 */
    fun cpuFeatures(): Set<String> =
        runCatching {
            // Only the first Features line counts, and any read error falls through getOrNull to
            // an empty set.
            File("/proc/cpuinfo").bufferedReader().useLines { lines ->
                lines.firstOrNull { it.startsWith("Features") }
                    ?.substringAfter(":")?.trim()
                    ?.split(" ")?.toSet()
            }
        }.getOrNull() ?: emptySet()

    /** 设备是否支持 arm64-v8a ABI。 */
    fun isArm64(): Boolean =
        "arm64-v8a" in Build.SUPPORTED_64_BIT_ABIS
}
