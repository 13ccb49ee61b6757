package com.evlenia.niannian.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import java.util.concurrent.atomic.AtomicInteger

/**
 * 提醒/定时器语音播报前台服务：挂常驻通知后经 [ReminderTts] 朗读，
 * 全部播报结束（成功/出错/被打断）后自停。广播接收端因此不必 goAsync 等待朗读。
 */
class ReminderVoiceService : Service() {

    /** 未结束的播报数；归零即停服务。 */
    private val speaking = AtomicInteger(0)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 每次 startForegroundService 都先 startForeground，再看参数
        startForeground(NOTIFICATION_ID, buildNotification())
        val text = intent?.getStringExtra(EXTRA_TEXT)
        if (text.isNullOrBlank()) {
            stopIfIdle()
            return START_NOT_STICKY
        }
        Log.d("ReminderVoice", "service speak rid=${intent.getLongExtra(EXTRA_REMINDER_ID, -1L)}")
        speaking.incrementAndGet()
        ReminderTts.speak(applicationContext, text) {
            speaking.decrementAndGet()
            stopIfIdle()
        }
        return START_NOT_STICKY
    }

    private fun stopIfIdle() {
        if (speaking.get() <= 0) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun buildNotification(): Notification {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.reminder_voice_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            )
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.reminder_voice_playing))
            .setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "reminder_voice"
        private const val NOTIFICATION_ID = 5001
        private const val EXTRA_TEXT = "text"
        private const val EXTRA_REMINDER_ID = "reminder_id"

        /** 任务提醒播报。返回服务是否已启动；false 时调用方自行用 [ReminderTts] 兜底。 */
        fun start(context: Context, text: String): Boolean =
            launch(context, Intent(context, ReminderVoiceService::class.java).putExtra(EXTRA_TEXT, text))

        /**
         * 定时器播报。[allowOnlineTts] 只许核心在线合成时有意义；本服务只用系统 TTS，不联网。
         */
        @Suppress("UNUSED_PARAMETER")
        fun startTimer(context: Context, text: String, reminderId: Long, allowOnlineTts: Boolean): Boolean =
            launch(
                context,
                Intent(context, ReminderVoiceService::class.java)
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_REMINDER_ID, reminderId),
            )

        // Android 12+ 后台限制启动前台服务时会抛异常，此时返回 false 走兜底
        private fun launch(context: Context, intent: Intent): Boolean =
            runCatching { context.startForegroundService(intent) != null }.getOrDefault(false)
    }
}
