/*
 * Turns a ScheduleRequest into a one-shot AlarmManager alarm that broadcasts to
 * TaskReminderReceiver, and reports which kind of alarm it got. schedule chooses the alarm type
 * and trigger time from the request clock, checks exact-alarm permission and background-run setup,
 * then tries the exact API and falls back to the inexact one where the request allows it. cancel
 * rebuilds a matching PendingIntent and cancels the alarm only if that PendingIntent exists.
 */
package com.evlenia.niannian.platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log

import com.talsania.core.ScheduleClock
import com.talsania.core.ScheduleExactness
import com.talsania.core.ScheduleOutcome
import com.talsania.core.ScheduleRequest
import com.talsania.core.Scheduler

/**
 * 精准定时平台能力 (FFI 回调接口实现)。
 *
 * - 用 [AlarmManager.setExactAndAllowWhileIdle] 注册**单次精确闹钟**。
 * - 精确闹钟受 Android 12+ 权限管控：未授予时 `canScheduleExactAlarms()==false`，
 *   精准必需的请求返回 [ScheduleOutcome.PERMISSION_REQUIRED]，其余退为不精准闹钟。
 * - 触发后走 [TaskReminderReceiver]。
 *
 * schedule/cancel 经 FFI 回调进来；异常不得穿过 uniffi FFI 边界(否则进程闪退)。
 * 外层包 try/catch(Throwable)：schedule 异常返回 [ScheduleOutcome.FAILED]，cancel 异常吞掉。
 * 见 [AndroidDocumentExtractor] 同类处理。
 */
class AndroidScheduler(private val context: Context) : Scheduler {

    private val alarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /** 注册闹钟，返回是否精准。 */
    override fun schedule(request: ScheduleRequest): ScheduleOutcome {
        return try {
            scheduleInner(request)
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 schedule 异常已拦截（防 Rust panic 闪退）", t)
            ScheduleOutcome.FAILED
        }
    }

    private fun scheduleInner(request: ScheduleRequest): ScheduleOutcome {
        // If getBroadcast yields null, the request fails before any alarm call is made.
        val pending = buildPendingIntent(request, forCancel = false)
            ?: return ScheduleOutcome.FAILED
        // 按时钟语义算 trigger 时刻 + AlarmManager 类型
        val (type, triggerAt) =
            if (request.clock == ScheduleClock.ELAPSED_REALTIME) {
                // fireAt 是墙钟时间：换算成离现在的间隔(不小于 0)，再加到 elapsedRealtime 上。
                val delta = (request.fireAt - System.currentTimeMillis()).coerceAtLeast(0)
                // Example: a fireAt 5000 ms after the current wall time, with elapsedRealtime at
                // 100000, gives a trigger of 105000. A fireAt already in the past gives a delta of
                // 0, so the alarm is due at once.
                AlarmManager.ELAPSED_REALTIME_WAKEUP to
                    (SystemClock.elapsedRealtime() + delta)
            } else {
                // Any other clock passes fireAt through unchanged as a wall-clock RTC time.
                AlarmManager.RTC_WAKEUP to request.fireAt
            }
        // Android 12+ 时 canScheduleExactAlarms() 返回权限授予状态。低版本恒可精准。
        val canExact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            alarmManager.canScheduleExactAlarms()
        // 未授精确闹钟权限且要求必须精准：不静默降级，返回权限提示。
        if (!canExact && request.exactness == ScheduleExactness.REQUIRED) {
            return ScheduleOutcome.PERMISSION_REQUIRED
        }
        // 必须精准且后台运行尚未设置好时，同样走权限提示。
        if (request.exactness == ScheduleExactness.REQUIRED &&
            ReminderPermissions.requiresBackgroundRunSetup(context)
        ) {
            // Requests that are not REQUIRED skip this check and are scheduled as usual.
            return ScheduleOutcome.PERMISSION_REQUIRED
        }
        // Worked cases: permission granted and not REQUIRED goes to scheduleExact. Permission
        // denied and not REQUIRED goes straight to scheduleInexact and yields INEXACT.
        return if (canExact) {
            scheduleExact(type, triggerAt, pending, request.exactness)
        } else {
            // canExact=false 在此必非 REQUIRED(已在上面返回)：降级为不精准闹钟。
            scheduleInexact(type, triggerAt, pending)
        }
    }

    /** 可精准档：用精准 API。REQUIRED 遇 SecurityException 返回 PERMISSION_REQUIRED；其余退为不精准。 */
    private fun scheduleExact(
        type: Int,
        triggerAt: Long,
        pending: PendingIntent,
        exactness: ScheduleExactness,
    ): ScheduleOutcome = try {
        // setExactAndAllowWhileIdle：精准 + 低功耗(打盹)时也投递
        alarmManager.setExactAndAllowWhileIdle(type, triggerAt, pending)
        ScheduleOutcome.EXACT
    } catch (e: SecurityException) {
        // 必须精准的请求不得私自降级：如实回传 PERMISSION_REQUIRED。
        if (exactness == ScheduleExactness.REQUIRED) {
            ScheduleOutcome.PERMISSION_REQUIRED
        } else {
            scheduleInexact(type, triggerAt, pending)
        }
    } catch (_: RuntimeException) {
        // SecurityException is caught first because it is itself a RuntimeException. Any other
        // runtime failure is reported as FAILED without trying the inexact path.
        ScheduleOutcome.FAILED
    }

    /** 不精准档：setAndAllowWhileIdle。 */
    private fun scheduleInexact(
        type: Int,
        triggerAt: Long,
        pending: PendingIntent,
    ): ScheduleOutcome = try {
        // Uses the same type and trigger time as the exact path, but the system may deliver the
        // alarm later. The only non-failure result of this method is INEXACT.
        alarmManager.setAndAllowWhileIdle(type, triggerAt, pending)
        ScheduleOutcome.INEXACT
    } catch (_: SecurityException) {
        ScheduleOutcome.FAILED
    } catch (_: RuntimeException) {
        ScheduleOutcome.FAILED
    }

    /** 取消已注册闹钟。 */
    override fun cancel(reminderId: Long) {
        try {
            // 用同 requestCode + 同 action 的 intent 找回原 PendingIntent(extras 不参与匹配)；
            // flags 含 NO_CREATE：若本就未注册则返回 null，不新建。
            val pending = cancelPendingIntent(reminderId) ?: return
            alarmManager.cancel(pending)
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 cancel 异常已拦截（防 Rust panic 闪退）", t)
        }
    }

    /**
     * The fixed action and the request code of reminderId.toInt() are what cancelPendingIntent
     * must reproduce in order to find this PendingIntent again.
     */
    private fun buildPendingIntent(
        request: ScheduleRequest,
        forCancel: Boolean,
    ) = Intent(context, TaskReminderReceiver::class.java)
        .setAction("com.evlenia.niannian.platform.reminder.FIRE")
        .putExtra("reminder_id", request.reminderId)
        .let { intent ->
            val code = request.reminderId.toInt()
            // Because forCancel is false, the flags include FLAG_UPDATE_CURRENT. Rescheduling the
            // same reminder therefore reuses the existing PendingIntent with fresh extras, and
            // AlarmManager replaces the earlier alarm set with it.
            PendingIntent.getBroadcast(
                context,
                code,
                intent,
                pendingIntentFlags(cancel = forCancel),
            )
        }

    /**
     * Mirrors buildPendingIntent's component, action and request code. Any change to those there
     * must also be made here, or cancel will find nothing.
     */
    private fun cancelPendingIntent(reminderId: Long): PendingIntent? {
        val intent = Intent(context, TaskReminderReceiver::class.java)
            .setAction("com.evlenia.niannian.platform.reminder.FIRE")
        val code = reminderId.toInt()
        return PendingIntent.getBroadcast(
            context,
            code,
            intent,
            pendingIntentFlags(cancel = true),
        )
    }

    /**
     * FLAG_IMMUTABLE is always set, so the intent cannot be altered when the alarm is sent.
     */
    private fun pendingIntentFlags(cancel: Boolean): Int {
        val base = PendingIntent.FLAG_IMMUTABLE
        // cancel 时 FLAG_NO_CREATE：找不到已注册的就返回 null (不新建)
        return if (cancel) base or PendingIntent.FLAG_NO_CREATE
        else base or PendingIntent.FLAG_UPDATE_CURRENT
    }

    private companion object {
        const val TAG = "AndroidScheduler"
    }
}
