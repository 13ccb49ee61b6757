/*
 * Handles reminder alarms and notification button presses, each identified by a reminder_id extra.
 * On FIRE it asks the core to claim the reminder, which yields the delivery data or nothing. A
 * timer delivery gets a timer notification and is always spoken. A task delivery gets a
 * notification with Done and Snooze buttons, plus an SMS and speech when these apply. The buttons
 * broadcast back here, report the action to the core and cancel the task notification using the
 * same tag and id formula used to post it. Speech goes to a foreground voice service when that
 * starts; otherwise it goes to ReminderTts, with goAsync keeping the broadcast alive.
 */
package com.evlenia.niannian.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.util.Log
import com.talsania.core.ChatCore
import com.talsania.core.ReminderAction
import com.talsania.core.ReminderDelivery
import com.talsania.core.SmsDelivery

/**
 * 任务提醒闹钟的接收端：FIRE 时调用核心 claimReminderFired 取提醒内容，
 * 发通知、按需发短信并播报；同时处理通知上的"完成/稍后"按钮。
 */
class TaskReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val reminderId = intent.getLongExtra(EXTRA_REMINDER_ID, -1L)
        // Intents without a reminder id (default -1) are ignored for every action.
        if (reminderId < 0) return
        val app = context.applicationContext

        when (intent.action) {
            ACTION_FIRE -> {
                val core = CoreProvider.get(app)
                // If claiming throws or returns null, this fire produces no notification, SMS or
                // speech.
                val delivery = runCatching { core.claimReminderFired(reminderId) }.getOrNull() ?: return
                if (delivery.purpose == PURPOSE_TIMER) {
                    // 定时器：独立通道通知（不带"完成/稍后"按钮），点通知带 open_chat 打开 App，并播报
                    notifyTimer(context, delivery)
                    speakTimer(app, delivery)
                    return
                }
                // 任务提醒：系统通知
                notifyTask(context, delivery)
                // 带短信内容时发系统短信（结果经回执异步回传）；无权限或提交失败时发失败通知
                Log.d("SmsReminder", "fire rid=${delivery.reminderId} sms=${delivery.sms != null}")
                // The SMS step runs only when the delivery carries an SMS payload. Speech below
                // runs whether or not the submit succeeded.
                delivery.sms?.let { sendSms(app, delivery, it) }
                // 开了语音提醒才念
                maybeSpeakTask(app, core, delivery)
            }
            ACTION_DONE -> {
                CoreProvider.get(app).reportReminderAction(reminderId, ReminderAction.Done)
                cancelNotification(context, reminderId)
            }
            ACTION_SNOOZE -> {
                // The core receives the fixed snooze length in minutes, and the notification is
                // then removed.
                CoreProvider.get(app).reportReminderAction(reminderId, ReminderAction.Snooze(SNOOZE_MINUTES))
                cancelNotification(context, reminderId)
            }
        }
    }

    /**
     * 发系统短信：提交后立即返回，回执异步经 [SmsResultReceiver] 回传。
     * 无权限或同步提交异常 → 上报核心失败 + 发失败通知。
     * 提交成功 → 不动 UI（等回执回来再通知）。
     */
    private fun sendSms(app: Context, delivery: ReminderDelivery, sms: SmsDelivery) {
        val taskId = delivery.taskId ?: return // 无 taskId 不发送
        // Without permission, failure is reported with the no_permission reason defined beside
        // SmsResultReceiver's other reasons, and the user gets the message details in a failure
        // notification.
        if (!ReminderPermissions.hasSmsPermission(app)) {
            runCatching { CoreProvider.get(app).reportSmsResult(taskId, false, SmsResultReceiver.REASON_NO_PERMISSION) }
            SmsNotifier.notifyFailure(app, delivery.reminderId, sms.personName, sms.phone, sms.body)
            return
        }
        // Only synchronous exceptions from SmsSender are caught here. Later per-part failures
        // arrive as broadcasts in SmsResultReceiver.
        runCatching {
            SmsSender.send(app, taskId, delivery.reminderId, sms.personName, sms.phone, sms.body)
        }.onFailure { e ->
            Log.w("SmsReminder", "submit failed", e)
            runCatching { CoreProvider.get(app).reportSmsResult(taskId, false, SmsResultReceiver.REASON_GENERIC) }
            SmsNotifier.notifyFailure(app, delivery.reminderId, sms.personName, sms.phone, sms.body)
        }
    }

    /**
     * 仅当用户开了 voiceReminder 才念：优先用下发的 spokenText，其次 core.reminderSpeech，
     * 都为空时回落到本地模板。
     */
    private fun maybeSpeakTask(app: Context, core: ChatCore, delivery: ReminderDelivery) {
        // A core error while reading the setting counts as disabled.
        val enabled = runCatching { core.voiceReminder() }.getOrDefault(false)
        Log.d("ReminderVoice", "reminder fired, voiceReminder=$enabled")
        if (!enabled) return
        val title = delivery.title.ifBlank { app.getString(R.string.reminder_fallback_text) }
        val aiText = delivery.spokenText?.takeIf { it.isNotBlank() }
            ?: runCatching { core.reminderSpeech(delivery.reminderId) }.getOrNull()?.takeIf { it.isNotBlank() }
        // title already has the fallback text applied, so the template never receives a blank
        // subject.
        val spoken = aiText ?: localTemplate(app, delivery.reminderId, title)
        Log.d("ReminderVoice", "speak source=${if (aiText != null) "ai" else "template"}")
        speak(app, spoken)
    }

    /**
     * 定时器播报：优先用下发的 spokenText，为空时用 timer_notification_text。
     * 前台语音服务未启动时回落到 ReminderTts，并用 goAsync 让广播存活到播报结束。
     */
    private fun speakTimer(app: Context, delivery: ReminderDelivery) {
        val text = delivery.spokenText?.takeIf { it.isNotBlank() }
            ?: app.getString(R.string.timer_notification_text)
        // A true result means the service owns playback, and the receiver can return without
        // goAsync.
        if (ReminderVoiceService.startTimer(app, text, delivery.reminderId, delivery.allowOnlineTts)) return
        // goAsync keeps the broadcast alive past onReceive. The TTS completion callback finishes
        // it, so the pending result is released only after speaking ends.
        val pending = goAsync()
        ReminderTts.speak(app, text) { pending.finish() }
    }

    private fun speak(app: Context, spoken: String) {
        // When the service does not start, the same goAsync and ReminderTts route as in speakTimer
        // is used.
        if (ReminderVoiceService.start(app, spoken)) return // 前台播报中，服务自管
        val pending = goAsync()
        ReminderTts.speak(app, spoken) { pending.finish() }
    }

    /** 本地短模板兜底：确定性按 reminderId 取 R.array.reminder_voice_templates，每条含 %s=事项。 */
    private fun localTemplate(app: Context, reminderId: Long, title: String): String {
        val templates = app.resources.getStringArray(R.array.reminder_voice_templates)
        // With an empty array, the single reminder_voice_text string is used instead.
        return if (templates.isEmpty()) {
            app.getString(R.string.reminder_voice_text, title)
        } else {
            // The double modulo keeps the index in range for negative ids. With 3 templates, id 7
            // gives 1 and id -4 gives (-1+3)%3 = 2, and the same id always picks the same
            // template.
            val i = (((reminderId % templates.size) + templates.size) % templates.size).toInt()
            String.format(templates[i], title)
        }
    }

    private fun notifyTask(context: Context, delivery: ReminderDelivery) {
        // The channel is created on every fire. Creating a channel that already exists does not
        // reset the importance the user chose for it.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.reminder_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        )
        nm.createNotificationChannel(channel)

        val title = delivery.title.ifBlank { context.getString(R.string.reminder_fallback_text) }

        val notification = Notification.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.reminder_notification_title))
            .setContentText(title)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setAutoCancel(true)

        // 点通知体 → 打开 App（带 open_tasks 标记）
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // If the package has no launch intent, the notification has no tap action.
        if (launch != null) {
            launch.putExtra(EXTRA_OPEN_TASKS, true)
            launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The request code is reminderId.toInt(). With FLAG_UPDATE_CURRENT, a later fire of
            // the same reminder replaces the extras of the existing PendingIntent.
            notification.setContentIntent(
                PendingIntent.getActivity(
                    context, delivery.reminderId.toInt(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            )
        }

        // 完成 / 稍后 按钮（广播回本 Receiver）
        notification.addAction(actionButton(context, delivery.reminderId, ACTION_DONE,
            R.string.notif_action_done, android.R.drawable.ic_menu_save))
        notification.addAction(actionButton(context, delivery.reminderId, ACTION_SNOOZE,
            R.string.notif_action_snooze, android.R.drawable.ic_menu_recent_history))

        // The id is NOTIFICATION_ID_BASE plus reminderId, so reminderId 5 gives 2005; the channel id
        // tags it, so no service or SMS notice with the same number replaces it.
        // cancelNotification uses the same tag and formula, and a timer with the same reminderId
        // replaces this notification.
        nm.notify(CHANNEL_ID, NOTIFICATION_ID_BASE + delivery.reminderId.toInt(), notification.build())
    }

    /**
     * 定时器通知：正文为提醒标题（为空时用 timer_notification_text），点通知打开 App（带 open_chat）。
     * 不带"完成/稍后"按钮；使用独立通道 timer_reminder，同样 HIGH 强度。
     */
    private fun notifyTimer(context: Context, delivery: ReminderDelivery) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(
                TIMER_CHANNEL_ID,
                context.getString(R.string.timer_channel_name),
                NotificationManager.IMPORTANCE_HIGH,
            )
        )
        val notification = Notification.Builder(context, TIMER_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.timer_notification_title))
            .setContentText(delivery.title.ifBlank { context.getString(R.string.timer_notification_text) })
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setAutoCancel(true)

        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launch != null) {
            launch.putExtra(EXTRA_OPEN_CHAT, true)
            launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            notification.setContentIntent(
                PendingIntent.getActivity(
                    context, delivery.reminderId.toInt(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            )
        }
        // The timer notification is posted under the task channel's tag and id formula. It
        // therefore shares a slot with the task notification of the same reminderId, and
        // cancelNotification would remove it too.
        nm.notify(CHANNEL_ID, NOTIFICATION_ID_BASE + delivery.reminderId.toInt(), notification.build())
    }

    private fun actionButton(
        context: Context, reminderId: Long, action: String, labelRes: Int, iconRes: Int,
    ): Notification.Action {
        val intent = Intent(context, TaskReminderReceiver::class.java)
            .setAction(action).putExtra(EXTRA_REMINDER_ID, reminderId)
        // Done and Snooze share this request code but differ in action. PendingIntent matching
        // compares the action, so each button keeps its own intent.
        val pending = PendingIntent.getBroadcast(
            context, reminderId.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return Notification.Action.Builder(
            Icon.createWithResource(context, iconRes),
            context.getString(labelRes), pending,
        ).build()
    }

    private fun cancelNotification(context: Context, reminderId: Long) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The tag and id formula mirror the notify call in notifyTask. Changing one without the
        // other would leave notifications in place after Done or Snooze.
        nm.cancel(CHANNEL_ID, NOTIFICATION_ID_BASE + reminderId.toInt())
    }

    companion object {
        const val ACTION_FIRE = "com.evlenia.niannian.platform.reminder.FIRE"
        const val ACTION_DONE = "com.evlenia.niannian.platform.reminder.DONE"
        const val ACTION_SNOOZE = "com.evlenia.niannian.platform.reminder.SNOOZE"
        const val EXTRA_REMINDER_ID = "reminder_id"
        const val EXTRA_OPEN_TASKS = "open_tasks"
        const val EXTRA_OPEN_CHAT = "open_chat"

        /** 稍后=10 分钟 */
        private const val SNOOZE_MINUTES = 10L
        private const val CHANNEL_ID = "task_reminder"
        private const val TIMER_CHANNEL_ID = "timer_reminder"
        /**
         * Added to reminderId.toInt() to form notification ids for both task and timer
         * notifications.
         */
        private const val NOTIFICATION_ID_BASE = 2000
        /** ReminderDelivery.purpose 的定时器值 */
        private const val PURPOSE_TIMER = "timer"
    }
}
