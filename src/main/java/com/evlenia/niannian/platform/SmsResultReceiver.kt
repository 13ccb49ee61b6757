/*
 * Turns the per-part "sent" receipts of a multipart text message into one result per send.
 * SmsSender attaches one PendingIntent per part, and each one broadcasts here. onReceive reports
 * the outcome to the core and posts a notification through SmsNotifier. A synchronized set, shared
 * across instances, records which reminder ids have had a failed part. The first failed part
 * reports failure at once; the final part removes the record and reports success only if nothing
 * was recorded.
 */
package com.evlenia.niannian.platform

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager

/**
 * 接收系统短信发送回执（[ACTION_SENT]）。
 *
 * 系统会为每个分片各回调一次本广播；用静态集合聚合"是否有分片失败"，
 * 首个失败分片即上报失败，**最后一个分片**成功且此前无失败时上报成功。
 */
class SmsResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SENT) return
        // Receipts without a task id are dropped. A missing reminder id becomes -1, which still
        // works as a key in the failure set.
        val taskId = intent.getStringExtra(EXTRA_TASK_ID) ?: return
        val reminderId = intent.getLongExtra(EXTRA_REMINDER_ID, -1L)
        val personName = intent.getStringExtra(EXTRA_PERSON_NAME).orEmpty()
        val phone = intent.getStringExtra(EXTRA_PHONE).orEmpty()
        val body = intent.getStringExtra(EXTRA_BODY).orEmpty()
        // The defaults of part 0 and total 1 make a receipt without these extras count as the only
        // part, so it is also the last.
        val part = intent.getIntExtra(EXTRA_PART, 0)
        val total = intent.getIntExtra(EXTRA_TOTAL, 1)
        val app = context.applicationContext

        if (resultCode != Activity.RESULT_OK) {
            // 任一分片失败即视为整条失败；该 reminder 后续分片的成功也不再回报
            val first = markFailed(reminderId)
            // markFailed is true only when the id was not yet in the set. If parts 0 and 1 of
            // three both fail, only part 0 reports and notifies.
            if (first) {
                // runCatching keeps a core error from skipping the failure notification below.
                runCatching {
                    CoreProvider.get(app).reportSmsResult(taskId, false, reasonOf(resultCode))
                }
                SmsNotifier.notifyFailure(app, reminderId, personName, phone, body)
            }
            // 末片失败时清除标记，避免影响同一 reminder 的下一次发送
            if (part == total - 1) clearAndCheckOk(reminderId)
        } else {
            // 末片成功、且此前无失败 → 全部送达
            if (part == total - 1) {
                // For a three-part send where part 1 failed, the id is still in the set here, so
                // remove returns true, allOk is false and nothing more is reported.
                val allOk = clearAndCheckOk(reminderId)
                if (allOk) {
                    runCatching { CoreProvider.get(app).reportSmsResult(taskId, true, null) }
                    SmsNotifier.notifySuccess(app, reminderId, personName)
                }
            }
        }
    }

    /**
     * Maps the broadcast result code to a reason string; any code without its own case becomes
     * generic_failure.
     */
    private fun reasonOf(code: Int): String = when (code) {
        SmsManager.RESULT_ERROR_GENERIC_FAILURE -> REASON_GENERIC
        SmsManager.RESULT_ERROR_NO_SERVICE -> REASON_NO_SERVICE
        SmsManager.RESULT_ERROR_RADIO_OFF -> REASON_RADIO_OFF
        SmsManager.RESULT_ERROR_LIMIT_EXCEEDED -> REASON_LIMIT_EXCEEDED
        else -> REASON_GENERIC
    }

    companion object {
        const val ACTION_SENT = "com.evlenia.niannian.platform.sms.SENT"
        const val EXTRA_TASK_ID = "task_id"
        const val EXTRA_REMINDER_ID = "reminder_id"
        const val EXTRA_PERSON_NAME = "person_name"
        const val EXTRA_PHONE = "phone"
        const val EXTRA_BODY = "body"
        const val EXTRA_PART = "part"
        const val EXTRA_TOTAL = "total"

        // 回执失败原因（报告核心的 reason 字符串）
        const val REASON_GENERIC = "generic_failure"
        const val REASON_NO_SERVICE = "no_service"
        const val REASON_RADIO_OFF = "radio_off"
        const val REASON_LIMIT_EXCEEDED = "limit_exceeded"
        const val REASON_NO_PERMISSION = "no_permission"

        // 进程内按 reminderId 聚合"是否出现过失败"（最后一个分片据此决定结算）
        private val failedReminders = HashSet<Long>()

        @Synchronized
        private fun markFailed(reminderId: Long): Boolean = failedReminders.add(reminderId)

        @Synchronized
        private fun clearAndCheckOk(reminderId: Long): Boolean {
            // remove both answers whether a failure was recorded and clears it, so the next send
            // of the same reminder starts with no recorded failure.
            val hadFailure = failedReminders.remove(reminderId)
            return !hadFailure
        }
    }
}
