/*
 * Re-arms pending reminders in the core after device boot, doing the work on a one-off background
 * thread while goAsync keeps the broadcast alive.
 */
package com.evlenia.niannian.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 开机自启：把核心里待触发的提醒重新挂上。工作放在后台线程完成；
 * goAsync() 把 Receiver 的生命周期延长，工作做完再 finish()。
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val pending = goAsync()
        val exec = Executors.newSingleThreadExecutor()
        exec.execute {
            try {
                val core = CoreProvider.get(context.applicationContext)
                // 先按系统 Locale 显式设置语言，再补挂待触发的提醒
                core.setLanguage(Locale.getDefault().toLanguageTag())
                core.reschedulePending()
            } finally {
                pending.finish()
                exec.shutdown()
            }
        }
    }
}
