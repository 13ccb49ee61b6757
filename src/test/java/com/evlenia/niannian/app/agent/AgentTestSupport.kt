/*
 * Shared helpers for the workbench and studio tests, written as extensions on the compose rule,
 * the activity scenario and a node. A test launches MainActivity, waits with awaitSignedIn until
 * the chat view model reports signed in, switches pages with openTab, then reads the page's view
 * model with model from the activity's store, so it observes the same instance the screen uses.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.MainActivity

/** 工作台与画室的测试共用：顶栏切页、取宿主的视图模型、按语义点击。 */
internal object AgentTestSupport {
    /** 顶栏上的一个页签。 */
    fun ComposeTestRule.openTab(label: String) { onNode(hasText(label) and hasClickAction()).tap(); waitForIdle() }

    /** ChatScreen 里 viewModel() 取到的那一个（同一 Activity 的存储）。 */
    inline fun <reified T : ViewModel> ActivityScenario<MainActivity>.model(): T = ViewModelProvider(activity())[T::class.java]

    /** 登录态已经经 ChatViewModel 告诉了核心。 */
    fun ActivityScenario<MainActivity>.awaitSignedIn() = waitFor("登录态进核心") { activity().viewModel.state.value.signedIn }

    /** 按语义点击：Robolectric 的窗口小，很高的审批面板会把输入栏挤出可见区。 */
    fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Polls for up to 15 seconds until no node carries the text; with substring true a partial
     * match also counts, so the wait ends only once every such node is gone.
     */
    fun ComposeTestRule.waitGone(text: String, substring: Boolean = false) =
        waitUntil(15_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isEmpty() }
}
