/*
 * Drives MainActivity's tasks page and task detail under Robolectric. Each test starts from
 * freshInstall and sets up data either on the returned core before launch() or through the UI
 * after it. Expected times are built by at() as epoch milliseconds from today's local date, so
 * they follow the device's default time zone. Results are checked on the core, on view-model
 * state, on screen texts, and in shadows of the calendar provider and AlarmManager.
 */
package com.evlenia.niannian.app

import android.Manifest
import android.app.AlarmManager
import android.content.ContentValues
import android.provider.CalendarContract.Events
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.field
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.scrollTo
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.evlenia.niannian.platform.SystemBridgesTest
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The tasks page and the task detail, opened from the session drawer of MainActivity over the stand-in core. */
@RunWith(RobolectricTestRunner::class)
class TasksPageTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs before every test so that AlarmManager permits exact alarms; the lead-minutes test
     * reads the single alarm that gets set.
     */
    @Before fun exactAlarmsAllowed() = ShadowAlarmManager.setCanScheduleExactAlarms(true)

    /**
     * Today plus daysFromToday at hour:00 in the system zone, as epoch millis; for example at(1,
     * 9) is tomorrow at 09:00 local time. Minutes are zero, so a parsed 明天 9:00 must match it
     * exactly.
     */
    private fun at(daysFromToday: Long, hour: Int) =
        LocalDate.now().plusDays(daysFromToday).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * 明天 9:00 交周报 must be split into the title 交周报 due at(1, 9), and the new task must show with
     * 本周 on screen.
     */
    @Test fun typedTextBecomesATaskDueAtTheTimeItNames() {
        val core = freshInstall()
        launch().use { scenario ->
            compose.openFromDrawer("任务")
            compose.onNode(hasSetTextAction()).performTextReplacement("明天 9:00 交周报")
            compose.onNodeWithContentDescription("添加").performClick()
            // Adding runs asynchronously. Waiting for the view model's list first keeps single()
            // from reading an empty core.
            waitFor("任务上页") { scenario.activity().viewModel.state.value.tasks.isNotEmpty() }
            val task = core.listTasks().single()
            assertEquals("交周报", task.title)
            assertEquals(at(1, 9), task.dueAt)
            compose.scrollTo("交周报").assertIsDisplayed()
            compose.onNodeWithText("本周").assertIsDisplayed()
        }
    }

    /**
     * The open_tasks extra opens the tasks page without the drawer. 周五前 must fall on the next
     * Friday, or on today if today is a Friday, as nextOrSame computes. A day the parser cannot
     * place shows the 无法识别 hint and creates nothing.
     */
    @Test fun weekdaysGetTheirDateAndAnUnplaceableDayShowsTheHint() {
        val core = freshInstall()
        launch("open_tasks").use { scenario ->
            compose.onNode(hasSetTextAction()).performTextReplacement("周五前交报告")
            compose.onNodeWithContentDescription("添加").performClick()
            waitFor("任务上页") { scenario.activity().viewModel.state.value.tasks.isNotEmpty() }
            val task = core.listTasks().single()
            assertEquals("交报告", task.title)
            val friday = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY))
            assertEquals(friday, Instant.ofEpochMilli(task.dueAt!!).atZone(ZoneId.systemDefault()).toLocalDate())
            compose.onNode(hasSetTextAction()).performTextReplacement("下下周某天")
            compose.onNodeWithContentDescription("添加").performClick()
            compose.waitForText("无法识别：下下周某天")
            assertEquals(1, core.listTasks().size)
        }
    }

    /**
     * DeviceCalendar serves com.android.calendar here. There are two timed tasks, one untimed task
     * and one device event; once access is granted, only the event and the timed tasks may appear,
     * and deleting 健身 on the core must remove its event.
     */
    @Test fun grantingCalendarAccessMirrorsTimedTasksAndShowsTodaysEvents() {
        Robolectric.setupContentProvider(SystemBridgesTest.DeviceCalendar::class.java, "com.android.calendar")
        val core = freshInstall()
        core.createScheduledTask("复诊", at(1, 9), at(1, 10))
        val gym = core.parseAndCreate("后天 18:00 健身")
        core.parseAndCreate("买牛奶")
        app.contentResolver.insert(Events.CONTENT_URI, ContentValues().apply {
            put(Events.TITLE, "部门例会"); put(Events.DTSTART, at(0, 15)); put(Events.DTEND, at(0, 16))
        })
        // Every event title is read into a set, so row order and duplicates do not affect the
        // comparison.
        fun calendar() = app.contentResolver.query(Events.CONTENT_URI, arrayOf(Events.TITLE), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet() }
        launch().use {
            compose.openFromDrawer("任务")
            val grant = compose.scrollTo("授权日历")
            // The user allows calendar access when 授权日历 asks for it.
            shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
            grant.performClick()
            compose.waitForText("今日日程")
            compose.onNodeWithText("部门例会").assertExists()
            assertEquals(setOf("部门例会", "复诊", "健身"), calendar())
            core.deleteTask(gym)
            assertEquals(setOf("部门例会", "复诊"), calendar())
        }
    }

    /**
     * 买牛奶 is open and in list 家里, 交房租 is done, and 写周报 is open with no list. Each filter must show
     * one of these tasks and hide another that does not match.
     */
    @Test fun filtersNarrowTheListByStatusAndByList() {
        val core = freshInstall()
        core.setTaskList(core.parseAndCreate("买牛奶"), "家里")
        core.completeTask(core.parseAndCreate("交房租"))
        core.parseAndCreate("写周报")
        launch().use {
            compose.openFromDrawer("任务")
            compose.onNodeWithText("已完成").performClick()
            compose.scrollTo("交房租")
            compose.onNodeWithText("买牛奶").assertDoesNotExist()
            compose.onNodeWithText("进行中").performScrollTo().performClick()
            compose.scrollTo("写周报")
            compose.onNodeWithText("交房租").assertDoesNotExist()
            compose.onNodeWithText("家里").performScrollTo().performClick()
            compose.scrollTo("买牛奶")
            compose.onNodeWithText("写周报").assertDoesNotExist()
        }
    }

    @Test fun briefingCountsOverdueUpcomingAndDoneToday() {
        val core = freshInstall()
        val now = System.currentTimeMillis()
        // The window runs from 3 h to 2 h before now, so both tasks are overdue. 复诊 three days out
        // counts as upcoming, and three tasks are completed today, which gives 0, 2, 1 and 3.
        repeat(2) { core.createScheduledTask("逾期$it", now - 3 * 3_600_000, now - 2 * 3_600_000) }
        core.createScheduledTask("复诊", at(3, 9), at(3, 10))
        repeat(3) { core.completeTask(core.parseAndCreate("已办$it")) }
        launch().use {
            compose.openFromDrawer("任务")
            for ((count, label) in listOf("0" to "今天", "2" to "已逾期", "1" to "即将到期", "3" to "今日完成")) {
                compose.onNodeWithText(count).assertIsDisplayed()
                // A label may appear more than once on the page, so only its first node is
                // checked. Each count must be a unique text, or onNodeWithText fails.
                compose.onAllNodesWithText(label)[0].assertIsDisplayed()
            }
        }
    }

    @Test fun detailEditsDueNotePriorityListSubtasksAndTags() {
        val core = freshInstall()
        val id = core.parseAndCreate("整理照片")
        launch().use { scenario ->
            compose.openFromDrawer("任务")
            compose.scrollTo("整理照片").performClick()
            // 后天 10:00 must store at(2, 10), and 高 must be stored as the priority "high".
            compose.field("如：明天下午3点").performTextReplacement("后天 10:00")
            compose.onNodeWithText("高").performScrollTo().performClick()
            compose.field("备注").performScrollTo().performTextReplacement("挑出旅行的")
            compose.field("清单名称").performScrollTo().performTextReplacement("家务")
            compose.field("添加子任务").performScrollTo().performTextReplacement("删掉重复的")
            // Two 添加 buttons exist; in tree order, index 0 adds the subtask and index 1 adds the
            // tag.
            compose.onAllNodesWithText("添加")[0].performScrollTo().performClick()
            compose.field("添加标签").performScrollTo().performTextReplacement("周末")
            compose.onAllNodesWithText("添加")[1].performScrollTo().performClick()
            compose.onNodeWithText("保存").performClick()
            // Saving closes the detail, which leaves editingTask null.
            assertEquals(null, scenario.activity().viewModel.state.value.editingTask)
            val task = core.getTask(id)!!
            assertEquals(at(2, 10), task.dueAt)
            assertEquals("挑出旅行的", task.note)
            assertEquals("high", task.priority)
            assertEquals("家务", task.listId)
            assertEquals(listOf("删掉重复的"), core.listSubtasks(id).map { it.title })
            assertEquals(listOf("周末"), core.tagsOf(id))
        }
    }

    @Test fun deferDropUndoAndCompleteARowsTask() {
        val core = freshInstall()
        val id = core.createScheduledTask("健身", at(1, 18), at(1, 19))
        // After three reschedules the row is expected to offer 再推一天 and 放弃. One push moves the due
        // time from at(1, 19) to at(2, 19).
        repeat(3) { core.rescheduleTask(id, at(1, 19)) }
        launch().use {
            compose.openFromDrawer("任务")
            compose.scrollTo("再推一天").performClick()
            assertEquals(at(2, 19), core.getTask(id)!!.dueAt)
            compose.scrollTo("放弃").performClick()
            assertEquals("cancelled", core.getTask(id)!!.status)
            compose.onNodeWithText("已放弃任务").assertIsDisplayed()
            compose.onNodeWithText("撤销").performClick()
            assertEquals("open", core.getTask(id)!!.status)
            compose.scrollTo("健身")
            compose.onNodeWithContentDescription("完成").performClick()
            assertEquals("done", core.getTask(id)!!.status)
        }
    }

    @Test fun scheduleFindsTheNextFreeHalfHour() {
        val core = freshInstall()
        launch("open_tasks").use { scenario ->
            compose.onNode(hasSetTextAction()).performTextReplacement("写方案")
            // With only a title typed, the task must start after now and be due exactly 30 minutes
            // (1,800,000 ms) after its start.
            compose.onNodeWithText("找个空闲时间安排").performClick()
            waitFor("任务上页") { scenario.activity().viewModel.state.value.tasks.isNotEmpty() }
            val task = core.listTasks().single()
            assertEquals("写方案", task.title)
            assertTrue(task.startAt!! > System.currentTimeMillis())
            assertEquals(30 * 60_000L, task.dueAt!! - task.startAt!!)
            compose.scrollTo("写方案").assertIsDisplayed()
        }
    }

    @Test fun aDueTimeWithLeadMinutesArmsTheSchedulerAlarm() {
        val core = freshInstall()
        core.parseAndCreate("给妈妈打电话")
        launch().use {
            compose.openFromDrawer("任务")
            compose.scrollTo("给妈妈打电话").performClick()
            compose.field("如：明天下午3点").performTextReplacement("明天 9:00")
            compose.field("备注").performScrollTo()
            compose.onNodeWithText("提前 15 分钟").performClick()
            compose.onNodeWithText("保存").performClick()
            val alarms = shadowOf(AppTestSupport.app.getSystemService(AlarmManager::class.java))
            // 提前 15 分钟 moves the trigger to at(1, 9) − 900,000 ms, and single() requires exactly
            // one scheduled alarm.
            assertEquals(at(1, 9) - 15 * 60_000L, alarms.scheduledAlarms.single().triggerAtTime)
        }
    }
}
