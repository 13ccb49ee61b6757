/*
 * Drives the SMS contacts page through the real MainActivity under Robolectric. Each test seeds
 * contacts or tasks into the core that freshInstall returns before launch, acts on the page, then
 * reads that same core to check what was saved. The page is reached from a task's detail or along
 * the settings path that openContacts walks. Each scenario is closed by use when its test ends.
 */
package com.evlenia.niannian.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.evlenia.niannian.app.AppTestSupport.field
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.scrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SMS contacts page, from MainActivity by both of its entries: a task's detail and 设置 → 语音. */
@RunWith(RobolectricTestRunner::class)
class ContactsPageTest {
    /**
     * An empty rule starts no activity of its own: the compose tree belongs to the MainActivity
     * from launch(), so finders only work inside the launch().use block.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Scrolls before each click because the settings lists can hold the entry below the visible
     * area.
     */
    private fun openContacts() {
        compose.openFromDrawer("设置")
        compose.onNodeWithText("语音").performScrollTo().performClick()
        compose.onNodeWithText("短信联系人").performScrollTo().performClick()
    }

    @Test fun addAContactFromTheTaskDetail() {
        val core = freshInstall()
        // The task is created before launch so that it is already listed when the task page first
        // loads.
        core.parseAndCreate("取快递")
        launch().use {
            compose.openFromDrawer("任务")
            compose.scrollTo("取快递").performClick()
            compose.onNodeWithText("管理联系人").performScrollTo().performClick()
            // performTextReplacement replaces whatever the field holds instead of appending to it.
            compose.field("姓名").performTextReplacement("王阿姨")
            compose.field("手机号").performTextReplacement("13800000000")
            compose.field("备注（可选）").performTextReplacement("楼下")
            compose.onNodeWithContentDescription("添加").performClick()
            // Reads the core directly, so the check covers the saved contact and not only what the
            // page shows.
            assertEquals(listOf(Triple("王阿姨", "13800000000", "楼下")), core.listContacts().map { Triple(it.name, it.phone, it.note) })
            // The row shows the phone and the note joined by " · ". A note is given here so that
            // this combined text appears.
            compose.onNodeWithText("13800000000 · 楼下").assertIsDisplayed()
        }
    }

    @Test fun editAContactsPhone() {
        val core = freshInstall()
        val id = core.addContact("王阿姨", "13800000000", "")
        launch().use {
            openContacts()
            // Tapping the name opens the form in edit mode, which the 编辑联系人 title confirms.
            compose.onNodeWithText("王阿姨").performClick()
            compose.onNodeWithText("编辑联系人").assertIsDisplayed()
            // The phone field is picked out as the editable node whose text is the current number.
            compose.onNode(hasSetTextAction() and hasText("13800000000")).performTextReplacement("13900000000")
            compose.onNodeWithContentDescription("添加").performClick()
            // The original id is paired with the new number, so a save that created a second
            // contact instead of updating this one would fail.
            assertEquals(listOf(id to "13900000000"), core.listContacts().map { it.id to it.phone })
        }
    }

    @Test fun deleteAContactInUseAfterTheWarning() {
        val core = freshInstall()
        val id = core.addContact("王阿姨", "13800000000", "")
        // Binding the contact to one task's SMS notification puts it in use, which is why the
        // warning names a count of 1.
        core.setTaskSmsNotify(core.parseAndCreate("取快递"), id, "到了")
        launch().use {
            openContacts()
            compose.onNodeWithContentDescription("删除联系人").performClick()
            compose.onNodeWithText("「王阿姨」正用于 1 个任务的短信通知，删除后这些任务将不再发短信。").assertIsDisplayed()
            compose.onNodeWithText("删除").performClick()
            assertEquals(0, core.listContacts().size)
            compose.onNodeWithText("还没有联系人").assertIsDisplayed()
        }
    }
}
