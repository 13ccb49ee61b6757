/*
 * Sends a reminder's text message through the platform SmsManager, split into parts, with one
 * sent-status PendingIntent per part aimed at SmsResultReceiver. Each intent carries the task,
 * reminder, recipient and body, plus the part index and count; the receiver uses these to track
 * failures and to spot the last part. send returns once the message is handed to the system, and
 * results come back only through those broadcasts. Exceptions thrown by SmsManager propagate to
 * the caller.
 */
package com.evlenia.niannian.platform

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telephony.SmsManager

/**
 * 系统短信发送端。
 *
 * 用 [SmsManager.divideMessage] 分片，每个分片挂一个 [PendingIntent]（广播回 [SmsResultReceiver]），
 * 再 [SmsManager.sendMultipartTextMessage]。requestCode 由 reminderId + 分片序号 合成，保证各请求唯一、
 * 互不覆盖（否则后一条短信的 PendingIntent 会覆盖前一条的回执）。
 *
 * 只在调用前已确认有 SEND_SMS 权限的前提下使用。
 */
object SmsSender {

    /** requestCode 中 reminderId 的步长：每条提醒预留 100 个分片序号 */
    private const val PART_REQUEST_STRIDE = 100L

    fun send(
        context: Context,
        taskId: String,
        reminderId: Long,
        personName: String,
        phone: String,
        body: String,
    ) {
        val sms = smsManager(context)
        // divideMessage splits the body to fit single messages. A short body gives a one-element
        // list, so total is 1 and part 0 is also the last.
        val parts = sms.divideMessage(body)
        val pending = ArrayList<PendingIntent>(parts.size)
        for (i in parts.indices) {
            val intent = Intent(context, SmsResultReceiver::class.java)
                .setAction(SmsResultReceiver.ACTION_SENT)
                .setData(Uri.parse("niannian-sms://$reminderId/$i")) // 保证各 PendingIntent 唯一
                .putExtra(SmsResultReceiver.EXTRA_TASK_ID, taskId)
                .putExtra(SmsResultReceiver.EXTRA_REMINDER_ID, reminderId)
                .putExtra(SmsResultReceiver.EXTRA_PERSON_NAME, personName)
                .putExtra(SmsResultReceiver.EXTRA_PHONE, phone)
                .putExtra(SmsResultReceiver.EXTRA_BODY, body)
                .putExtra(SmsResultReceiver.EXTRA_PART, i)
                .putExtra(SmsResultReceiver.EXTRA_TOTAL, parts.size)
            // For example, reminderId 7 and part 2 give 702. The per-part data URI above already
            // makes each intent distinct, because PendingIntent matching compares intent data.
            val requestCode = (reminderId * PART_REQUEST_STRIDE + i).toInt()
            pending += PendingIntent.getBroadcast(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
        // The delivery-intent list is null, so only the per-part sent result is reported, not
        // delivery to the recipient's handset.
        sms.sendMultipartTextMessage(phone, null, parts, pending, null)
    }

    @Suppress("DEPRECATION")
    private fun smsManager(context: Context): SmsManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later the manager is a system service. Older versions use the
            // deprecated getDefault, which is what the suppression covers.
            context.getSystemService(SmsManager::class.java)!!
        } else {
            SmsManager.getDefault()
        }
}
