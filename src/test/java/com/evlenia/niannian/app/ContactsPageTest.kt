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
import com.evlenia.niannian.app.PageHost.field
import com.evlenia.niannian.app.PageHost.scrollTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsPageTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun leave() = PageHost.close()

    @Test fun addAContactFromTheTaskDetail() {
        val core = PageHost.core()
        core.parseAndCreate("取快递")
        PageHost.open(PageHost.Page.TASKS)
        compose.scrollTo("取快递").performClick()
        compose.onNodeWithText("管理联系人").performScrollTo().performClick()
        compose.field("姓名").performTextReplacement("王阿姨")
        compose.field("手机号").performTextReplacement("13800000000")
        compose.field("备注（可选）").performTextReplacement("楼下")
        compose.onNodeWithContentDescription("添加").performClick()
        assertEquals(listOf(Triple("王阿姨", "13800000000", "楼下")), core.listContacts().map { Triple(it.name, it.phone, it.note) })
        compose.onNodeWithText("13800000000 · 楼下").assertIsDisplayed()
    }

    @Test fun editAContactsPhone() {
        val core = PageHost.core()
        val id = core.addContact("王阿姨", "13800000000", "")
        PageHost.open(PageHost.Page.CONTACTS)
        compose.onNodeWithText("王阿姨").performClick()
        compose.onNodeWithText("编辑联系人").assertIsDisplayed()
        compose.onNode(hasSetTextAction() and hasText("13800000000")).performTextReplacement("13900000000")
        compose.onNodeWithContentDescription("添加").performClick()
        assertEquals(listOf(id to "13900000000"), core.listContacts().map { it.id to it.phone })
    }

    @Test fun deleteAContactInUseAfterTheWarning() {
        val core = PageHost.core()
        val id = core.addContact("王阿姨", "13800000000", "")
        core.setTaskSmsNotify(core.parseAndCreate("取快递"), id, "到了")
        PageHost.open(PageHost.Page.CONTACTS)
        compose.onNodeWithContentDescription("删除联系人").performClick()
        compose.onNodeWithText("「王阿姨」正用于 1 个任务的短信通知，删除后这些任务将不再发短信。").assertIsDisplayed()
        compose.onNodeWithText("删除").performClick()
        assertEquals(0, core.listContacts().size)
        compose.onNodeWithText("还没有联系人").assertIsDisplayed()
    }
}
