/*
 * Robolectric tests that drive the workbench page through MainActivity and check AgentViewModel
 * state alongside the chat screen. open prepares a fresh install, launches, and, when signed in,
 * waits for sign-in and for connState to become LIVE after switching to the work page; ask types
 * and sends a question, and idle waits until that turn ends. Tests chain these with taps on
 * approval, attachment, drawer and menu controls, and match the agent's answers by text.
 */
package com.evlenia.niannian.app.agent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.evlenia.niannian.app.MainActivity
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.agent.AgentTestSupport.awaitSignedIn
import com.evlenia.niannian.app.agent.AgentTestSupport.model
import com.evlenia.niannian.app.agent.AgentTestSupport.openTab
import com.evlenia.niannian.app.agent.AgentTestSupport.tap
import com.evlenia.niannian.app.agent.AgentTestSupport.waitGone
import com.talsania.core.ChatCore
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 工作台（WORK 页）经 MainActivity：引导卡、连接、提问、附件、审批、任务、重置，答话来自替身核心里的 agent。 */
@RunWith(RobolectricTestRunner::class)
class WorkbenchTest {
    /**
     * An empty rule, because the scenario launches the activity and the rule only reads its
     * composition.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var core: ChatCore
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Read from the activity's store in open, so it is the instance the work page shows.
     */
    private lateinit var vm: AgentViewModel

    private fun s(id: Int) = app.getString(id)

    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    /** 启动后切到 WORK 页；已登录时连上 agent（WORK 页出现时宿主该做的一步，ChatScreen 还没有做）。 */
    private fun open(signedIn: Boolean = true) {
        // core is kept so tests can read files back from the agent's workspace.
        core = freshInstall(signedIn = signedIn)
        scenario = launch()
        if (signedIn) scenario.awaitSignedIn()
        compose.openTab(s(R.string.main_tab_work))
        vm = scenario.model()
        // Only when signed in: signed out, the page shows the intro card and no connection is
        // awaited.
        if (signedIn) waitFor("连上") { vm.state.value.connState == "LIVE" }
    }

    private fun ask(text: String) {
        compose.onNodeWithText(s(R.string.workbench_input_hint)).performTextInput(text)
        compose.onNodeWithText(s(R.string.workbench_send)).tap()
    }

    /**
     * Waits for both flags so the next question or assertion never starts while a turn runs or a
     * reply is still awaited.
     */
    private fun idle() = waitFor("这一轮结束") { !vm.state.value.turnRunning && !vm.state.value.awaitingResponse }

    @Test
    fun signedOutShowsTheIntroCard() {
        open(signedIn = false)
        compose.waitForText(s(R.string.workbench_intro_body))
        compose.onNodeWithText(s(R.string.workbench_input_hint)).assertDoesNotExist()
        compose.onNodeWithText(s(R.string.workbench_intro_sign_in)).tap()
        compose.waitForText(s(R.string.auth_title))
    }

    @Test
    fun openingTheTabConnectsAndShowsTheGuide() {
        open()
        assertEquals("ready", vm.state.value.auth)
        compose.waitGone(s(R.string.workbench_state_disconnected))
        compose.waitForText(s(R.string.workbench_guide_title))
    }

    @Test
    fun askStreamsCardsAndInterruptStopsTheTurn() {
        open()
        // 输入框空着时发送键不可用
        compose.onNodeWithText(s(R.string.workbench_send)).assertIsNotEnabled()
        ask("帮我列一下工作区")
        compose.waitForText("收到：「帮我列一下工作区」", substring = true)
        // The reasoning card shows alongside the streamed answer.
        compose.onNodeWithText(s(R.string.workbench_reasoning)).assertExists()
        idle()
        // 要执行命令的问题停在审批上，此时中断
        ask("运行 `ls`")
        compose.waitForText(s(R.string.workbench_approval_command_title))
        compose.onNodeWithText(s(R.string.workbench_interrupt)).tap()
        compose.waitGone(s(R.string.workbench_approval_command_title))
        idle()
        assertTrue(vm.state.value.approvals.isEmpty())
        // The interrupt control exists only while a turn runs, so its absence confirms the turn
        // ended.
        compose.onNodeWithText(s(R.string.workbench_interrupt)).assertDoesNotExist()
    }

    @Test
    fun anAttachedFileIsUploadedWithTheQuestion() {
        open()
        // Two lines of three CJK characters each: 9 UTF-8 bytes plus a newline is 10 per line, 20
        // bytes in all, matching the reply awaited below.
        val file = File(app.cacheDir, "notes.txt").apply { writeText("第一行\n第二行\n") }
        compose.onNodeWithContentDescription(s(R.string.attach_add)).tap()
        compose.onNodeWithText(s(R.string.attach_file)).tap()
        // The picker started by the attach menu is answered with the file's URI through
        // Robolectric's shadow.
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // A confirmation dialog comes before the file is staged; the chip showing notes.txt
        // follows.
        compose.waitForText(s(R.string.workbench_attach_confirm_title))
        compose.onNodeWithText(s(R.string.workbench_attach_confirm_go)).tap()
        compose.waitForText("notes.txt", substring = true)
        ask("看看这个文件")
        compose.waitForText("已读到上传的文件 uploads/notes.txt：20 字节，2 行", substring = true)
        // The upload lands under uploads/ in the workspace with the original contents.
        assertEquals("第一行\n第二行\n", File(core.agentDownloadFile("uploads/notes.txt")).readText())
        // Sending the question consumes the staged attachment.
        assertTrue(vm.state.value.staged.isEmpty())
    }

    @Test
    fun approvalsAcceptedAndDeclined() {
        open()
        ask("请执行 `echo 你好`")
        compose.waitForText(s(R.string.workbench_approval_command_title))
        compose.onNodeWithText(s(R.string.decision_accept)).tap()
        // Accepting runs the command, and the reply reports exit code 0 plus a command step card.
        compose.waitForText("已执行 echo 你好，退出码 0", substring = true)
        compose.onNodeWithText(s(R.string.workbench_step_command)).assertExists()
        idle()
        ask("再执行 `ls`")
        compose.waitForText(s(R.string.workbench_approval_command_title))
        compose.onNodeWithText(s(R.string.decision_decline)).tap()
        // Declining skips execution, and the reply says so.
        compose.waitForText("按你的决定，没有执行 ls", substring = true)
        idle()
    }

    @Test
    fun newTaskAndSwitchBack() {
        open()
        ask("第一个任务")
        compose.waitForText("收到：「第一个任务」", substring = true)
        idle()
        // 抽屉里的「新任务」与点选一个任务
        vm.newTaskFromDrawer()
        compose.waitForText(s(R.string.workbench_guide_title))
        ask("第二个任务")
        compose.waitForText("收到：「第二个任务」", substring = true)
        idle()
        waitFor("两个任务") { vm.state.value.threads?.size == 2 }
        // The first task is picked by its preview text, which is the question that opened it.
        val first = vm.state.value.threads!!.first { it.preview == "第一个任务" }
        vm.openThreadFromDrawer(first.id)
        compose.waitForText("收到：「第一个任务」", substring = true)
        compose.onNodeWithText("收到：「第二个任务」", substring = true).assertDoesNotExist()
        // Reopening an earlier task replaces the visible turns and shows the restored banner.
        compose.onNodeWithText(s(R.string.workbench_restored_banner)).assertExists()
    }

    @Test
    fun resetWipesTheWorkspace() {
        open()
        ask("记一下")
        compose.waitForText("收到：「记一下」", substring = true)
        idle()
        // Menu, reset, then the confirmation button.
        compose.onNodeWithContentDescription(s(R.string.workbench_menu)).tap()
        compose.onNodeWithText(s(R.string.workbench_menu_reset)).tap()
        compose.onNodeWithText(s(R.string.workbench_reset_confirm_go)).tap()
        compose.waitForText(s(R.string.workbench_reset_done))
        compose.onNodeWithText("收到：「记一下」", substring = true).assertDoesNotExist()
        // Waits for an emptied thread list with resetting cleared, then for the connection to come
        // back LIVE.
        waitFor("任务清空") { vm.state.value.threads?.isEmpty() == true && !vm.state.value.resetting }
        waitFor("重置后又连上") { vm.state.value.connState == "LIVE" }
    }

    @Test
    fun aCommandThatWritesAFileShowsTheChangeAndLinksTheFile() {
        open()
        ask("请执行 `echo 第一行 > notes.txt`")
        compose.waitForText(s(R.string.workbench_approval_command_title))
        compose.onNodeWithText(s(R.string.decision_accept)).tap()
        compose.waitForText(app.getString(R.string.workbench_file_added, "notes.txt"))
        idle()
        // 回答里的 [notes.txt](file:notes.txt) 链接：点开即从工作区取回
        compose.onNode(hasClickAction() and hasParent(hasText("文件：notes.txt", substring = true))).tap()
        waitFor("取回") { vm.state.value.retrieved["notes.txt"] != null }
        // echo writes its text followed by a newline, so the fetched file holds one line.
        assertEquals("第一行\n", File(vm.state.value.retrieved["notes.txt"]!!).readText())
    }
}
