package com.evlenia.niannian.platform

import android.content.Context
import android.os.Looper
import com.talsania.core.ChatCore
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * 每个测试像新起的进程：进程内的核心与围栏都从空开始，CoreProvider 按本测试的 Application 重建核心与各桥
 * （Robolectric 每个测试换一个 Application，而 CoreProvider 是进程级单例）。
 */
fun freshCore(app: Context): ChatCore {
    CoreProvider::class.java.getDeclaredField("core").apply { isAccessible = true }.set(null, null)
    GeofenceStore.snapshot().forEach { GeofenceStore.remove(it.reminderId) }
    return CoreProvider.get(app)
}

/** 让主线程与时钟往前走，直到 [done] 成立（后台线程在真实时间里干活）。 */
fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "超时：$what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        Thread.sleep(20)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
