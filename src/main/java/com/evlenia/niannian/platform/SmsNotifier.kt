package com.evlenia.niannian.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri

/**
 * 短信提醒结果通知：发送成功告知已发给谁；失败时附"手动发送"按钮，
 * 打开系统短信编辑页并带上原号码与正文。
 * 同一 reminderId 的结果通知共用一个 id，后到的替换先到的。
 */
object SmsNotifier {
    private const val CHANNEL_ID = "sms_result"
    private const val NOTIFICATION_ID_BASE = 4000

    fun notifySuccess(context: Context, reminderId: Long, personName: String) {
        val builder = builder(context)
            .setContentTitle(context.getString(R.string.sms_sent_notification_title))
            .setContentText(context.getString(R.string.sms_sent_notification_text, personName))
        notify(context, reminderId, builder)
    }

    fun notifyFailure(context: Context, reminderId: Long, personName: String, phone: String, body: String) {
        // 手动发送：系统短信编辑页，收件人与正文已填好
        val compose = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
            .putExtra("sms_body", body)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pending = PendingIntent.getActivity(
            context, reminderId.toInt(), compose,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val builder = builder(context)
            .setContentTitle(context.getString(R.string.sms_failed_notification_title))
            .setContentText(context.getString(R.string.sms_failed_notification_text, personName))
            .setContentIntent(pending)
            .addAction(
                Notification.Action.Builder(
                    Icon.createWithResource(context, android.R.drawable.sym_action_chat),
                    context.getString(R.string.sms_manual_send_action), pending,
                ).build()
            )
        notify(context, reminderId, builder)
    }

    private fun builder(context: Context): Notification.Builder {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.sms_result_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            )
        )
        return Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_action_chat)
            .setAutoCancel(true)
    }

    private fun notify(context: Context, reminderId: Long, builder: Notification.Builder) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(CHANNEL_ID, NOTIFICATION_ID_BASE + reminderId.toInt(), builder.build())
    }
}
