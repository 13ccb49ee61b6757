/*
 * Drives the memories page through MainActivity. Each test seeds memories into the core that
 * freshInstall returns before launch, reaches the page along the settings path in openMemories,
 * and after an edit, delete, undo or clear checks both the page and the core's list.
 */
package com.evlenia.niannian.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The memories page, opened from MainActivity as settings offer it: 设置 → 隐私 → 记忆. */
@RunWith(RobolectricTestRunner::class)
class MemoriesPageTest {
    /**
     * The compose tree belongs to the activity from launch(), so lookups only work inside its use
     * block.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun openMemories() {
        compose.openFromDrawer("设置")
        // Scrolls before each click because the settings lists can hold the entry below the
        // visible area.
        compose.onNodeWithText("隐私").performScrollTo().performClick()
        compose.onNodeWithText("记忆").performScrollTo().performClick()
    }

    @Test fun listShowsEachMemoryWithItsKindAndSource() {
        freshInstall().addMemory("喜欢喝乌龙茶", "preference")
        launch().use {
            openMemories()
            compose.onNodeWithText("喜欢喝乌龙茶").assertIsDisplayed()
            // 手动添加 is the source label shown for this seeded memory, checked next to its content.
            compose.onNodeWithText("手动添加").assertIsDisplayed()
        }
    }

    @Test fun editingAMemoryRewritesIt() {
        val core = freshInstall()
        val id = core.addMemory("喜欢喝乌龙茶", "preference")
        launch().use {
            openMemories()
            compose.onNodeWithText("喜欢喝乌龙茶").performClick()
            // onNode needs exactly one match, so the edit form must hold a single editable field
            // for this lookup to pass.
            compose.onNode(hasSetTextAction()).performTextReplacement("喜欢喝普洱")
            compose.onNodeWithContentDescription("添加").performClick()
            // The id is unchanged, so the edit must rewrite the memory rather than add a new one.
            assertEquals(listOf(id to "喜欢喝普洱"), core.listMemories().map { it.id to it.content })
            compose.onNodeWithText("喜欢喝普洱").assertIsDisplayed()
        }
    }

    @Test fun aDeletedMemoryComesBackOnUndo() {
        val core = freshInstall()
        core.addMemory("女儿叫小满", "person")
        launch().use {
            openMemories()
            compose.onNodeWithContentDescription("删除").performClick()
            // The deletion reaches the core at once, before any undo is offered.
            assertEquals(0, core.listMemories().size)
            compose.onNodeWithText("撤销").performClick()
            // Undo must bring back the kind as well as the content, so both are compared.
            assertEquals(listOf("女儿叫小满" to "person"), core.listMemories().map { it.content to it.kind })
            compose.onNodeWithText("女儿叫小满").assertIsDisplayed()
        }
    }

    @Test fun clearRemovesEveryMemoryAfterConfirming() {
        val core = freshInstall()
        core.addMemory("喜欢喝乌龙茶", "preference")
        core.addMemory("女儿叫小满", "person")
        launch().use {
            openMemories()
            compose.onNodeWithText("清空").performClick()
            // The clear only takes effect after 确定 in the confirm dialog.
            compose.onNodeWithText("确定").performClick()
            assertEquals(0, core.listMemories().size)
            compose.onNodeWithText("还没有记忆").assertIsDisplayed()
        }
    }
}
