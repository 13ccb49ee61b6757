package com.evlenia.niannian.platform

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import android.telephony.SmsManager
import androidx.test.core.app.ApplicationProvider
import com.android.internal.telephony.ISms
import com.talsania.core.ChatCore
import java.lang.reflect.Proxy
import java.util.Locale
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowTextToSpeech

/** 提醒一族：核心经 Scheduler 桥排闹钟，闹钟到点走 TaskReminderReceiver，按钮、短信回执、开机与围栏回到核心。 */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)!!
    private val alarms get() = shadowOf(alarmManager)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private lateinit var core: ChatCore

    @Before
    fun setUp() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        core = freshCore(app)
    }

    private fun taskInAnHour(title: String): String {
        val start = System.currentTimeMillis() + 3_600_000
        return core.createScheduledTask(title, start, start + 1_800_000)
    }

    private fun fire() {
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
    }

    @Test
    fun schedulerArmsAndCancelsAnExactAlarm() {
        val task = taskInAnHour("交房租")
        val info = core.getTask(task)!!
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.windowLengthMs)
        assertEquals(info.startAt!! - info.leadMin * 60_000L, alarm.triggerAtMs)

        core.deleteTask(task)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun firedReminderNotifiesAndItsSnoozeAndDoneReachTheCore() {
        val task = taskInAnHour("交房租")
        fire()
        val shown = notifications.single()
        assertEquals("交房租", shown.extras.getString(Notification.EXTRA_TEXT))

        // 稍后：核心 10 分钟后再提醒一次
        shown.actions[1].actionIntent.send()
        idle()
        assertTrue(notifications.isEmpty())
        val snoozed = alarms.scheduledAlarms.single()
        assertTrue(abs(snoozed.triggerAtMs - (System.currentTimeMillis() + 600_000)) < 10_000)

        fire()
        notifications.single().actions[0].actionIntent.send()
        idle()
        assertEquals("done", core.getTask(task)!!.status)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun spokenReminderGoesThroughReminderTts() {
        core.setVoiceReminder(true)
        taskInAnHour("交房租")
        fire()
        val voice = shadowOf(app).nextStartedService
        assertEquals(ReminderVoiceService::class.java.name, voice.component!!.className)

        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE)
        Robolectric.buildService(ReminderVoiceService::class.java, voice).create().startCommand(0, 1)
        // 系统语音引擎绑定完成
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("提醒：交房租", engine.lastSpokenText)
    }

    @Test
    fun smsSentAndFailedResultsReachTheCore() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        // 设备的短信服务：只答默认值，分片后的发送由 Robolectric 的 SmsManager 记下
        val binder = Binder()
        val isms = Proxy.newProxyInstance(ISms::class.java.classLoader, arrayOf(ISms::class.java)) { _, m, _ ->
            when (m.returnType) { IBinder::class.java -> binder; Int::class.javaPrimitiveType -> 0; Boolean::class.javaPrimitiveType -> false; else -> null }
        } as ISms
        ShadowServiceManager.addBinderService("isms", ISms::class.java, isms)
        val person = core.addContact("妈妈", "13800000000", "")
        fun fireWithSms(title: String): String {
            val task = taskInAnHour(title)
            core.setTaskSmsNotify(task, person, "$title 的提醒")
            fire()
            return task
        }
        val sms = shadowOf(app.getSystemService(SmsManager::class.java))

        val sent = fireWithSms("交房租")
        sms.lastSentMultipartTextMessageParams.sentIntents.forEach { it.send(app, Activity.RESULT_OK, null) }
        idle()
        assertNotNull(core.taskSmsNotify(sent)!!.sentAt)

        val failed = fireWithSms("取快递")
        sms.lastSentMultipartTextMessageParams.sentIntents.first().send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null)
        idle()
        assertEquals("no_service", core.taskSmsNotify(failed)!!.lastError)
        assertEquals(
            listOf("已给 妈妈 发送提醒短信", "给 妈妈 的提醒短信发送失败"),
            notifications.filter { it.channelId == "sms_result" }.map { it.extras.getString(Notification.EXTRA_TEXT) }.sortedBy { it },
        )
    }

    @Test
    fun bootReArmsRemindersAndGeofences() {
        val task = taskInAnHour("交房租")
        val fence = core.addGeoReminder(task, 31.2304, 121.4737, 150f, true)
        val armed = alarms.scheduledAlarms.single().triggerAtMs
        // 重启后系统里的闹钟、进程里的围栏都没了
        alarmManager.cancel(alarms.scheduledAlarms.single().operation!!)
        GeofenceStore.remove(fence)
        shadowOf(app).clearStartedServices()

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitFor("开机补挂") { alarms.scheduledAlarms.isNotEmpty() && !GeofenceStore.isEmpty() }
        assertEquals(armed, alarms.scheduledAlarms.single().triggerAtMs)
        assertEquals(fence, GeofenceStore.snapshot().single().reminderId)
        assertEquals(GeofenceService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun arrivingAtAGeofenceReachesTheCore() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val task = taskInAnHour("取快递")
        core.addGeoReminder(task, 31.2304, 121.4737, 150f, true)
        val service = Robolectric.buildService(GeofenceService::class.java, shadowOf(app).nextStartedService).create().get()

        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2310; longitude = 121.4740; time = System.currentTimeMillis()
        })
        idle()
        assertTrue(core.listGeoReminders(task).isEmpty())
        assertEquals("取快递", notifications.single { it.channelId == "task_reminder" }.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
