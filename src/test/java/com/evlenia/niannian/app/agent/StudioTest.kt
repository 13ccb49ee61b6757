/*
 * Robolectric tests that drive the studio page through MainActivity and check both StudioViewModel
 * state and what the screen shows. Each test gets a ChatCore from freshInstall, then open
 * launches, waits for sign-in, switches to the studio page and waits until the studio is available
 * with a works list; generate then makes a first version from a prompt. Later steps mix taps with
 * direct view model calls, and some read the core's cached works JSON to confirm a change reached
 * the core.
 */
package com.evlenia.niannian.app.agent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 画室（STUDIO 页）经 MainActivity：作品列表、按提示词生成、导入、局部重画、改名、封面、删除，都经替身核心里的 agent。 */
@RunWith(RobolectricTestRunner::class)
class StudioTest {
    /**
     * An empty rule because ActivityScenario launches the activity; the rule only finds the
     * composition that activity hosts.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var core: ChatCore
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Assigned in open after the page is shown, so it is the view model the studio screen
     * observes.
     */
    private lateinit var vm: StudioViewModel

    private fun s(id: Int) = app.getString(id)

    /**
     * The lateinit check keeps teardown from throwing when a test fails before open launched
     * anything.
     */
    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    /** 已登录启动、切到 STUDIO 页；宿主连上 agent 后画室探到可用并拉作品列表。 */
    private fun open() {
        scenario = launch()
        scenario.awaitSignedIn()
        compose.openTab(s(R.string.main_tab_studio))
        vm = scenario.model()
        // available is a nullable Boolean, hence the comparison with true; works stays null until
        // the list is fetched, so both must hold before a test looks for titles or the empty
        // label.
        waitFor("画室可用") { vm.state.value.available == true && vm.state.value.works != null }
    }

    /** 新作品面板里按提示词生成，等到编辑页出现第一版。 */
    private fun generate(prompt: String) {
        // 页里的「新作品」（侧栏画室一节的同名按钮也打开这张面板）
        compose.onAllNodes(hasText(s(R.string.studio_new)) and hasClickAction()).onFirst().tap()
        // With the prompt still empty the go button is disabled, which covers the "not from an
        // empty one" half of that test.
        compose.onNode(hasText(s(R.string.studio_go)) and hasClickAction()).assertIsNotEnabled()
        compose.onNodeWithText(s(R.string.studio_placeholder_new)).performTextInput(prompt)
        compose.onNode(hasText(s(R.string.studio_go)) and hasClickAction()).assertIsEnabled().tap()
        // A version counts as ready only once it has a localPath; the v1 label is awaited after
        // that.
        waitFor("第一版") { vm.state.value.versions.any { it.localPath != null } }
        compose.waitForText("v1")
    }

    @Test
    fun listsTheWorks() {
        core = freshInstall(signedIn = true)
        // 登录后应用告诉核心（setAuthenticated），此前先在核心里画好两件作品
        core.setAuthenticated(true)
        // Both works are drawn on the core before launch, so their titles on screen can only come
        // from the list fetched on open.
        core.agentDrawImage("一只猫", null, null, "256x256", null, null, null, null)
        core.agentDrawImage("一座山", null, null, "256x256", null, null, null, null)
        // Splitting gives one more piece than occurrences, so 3 pieces means the cached JSON
        // contains "count":1 exactly twice, once per work.
        waitFor("两件作品画好") { core.agentWorksCached().split("\"count\":1").size == 3 }
        open()
        compose.waitForText("一只猫")
        compose.waitForText("一座山")
        assertEquals(true, vm.state.value.available)
    }

    @Test
    fun generatesFromAPromptButNotFromAnEmptyOne() {
        core = freshInstall(signedIn = true)
        open()
        compose.waitForText(s(R.string.studio_empty))
        generate("海边的灯塔")
        val v = vm.state.value.versions.single()
        assertEquals("海边的灯塔", v.instruction)
        // Generated from the page, the version is 1024 by 1024, unlike the 256x256 passed straight
        // to the core in listsTheWorks.
        assertEquals(1024 to 1024, v.width to v.height)
        compose.onNodeWithText("海边的灯塔").assertExists()
    }

    @Test
    fun importsAnImage() {
        core = freshInstall(signedIn = true)
        open()
        val png = File(app.cacheDir, "photo.png")
        // A blank 40 by 30 PNG; the 40 to 30 asserted below shows the import keeps the file's own
        // size.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png)
        compose.onNode(hasText(s(R.string.studio_import)) and hasClickAction()).tap()
        scenario.onActivity {
            // The import button starts an activity for a result; Robolectric records it instead of
            // running it, and receiveResult hands the file URI back as a picker would.
            val started = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        waitFor("导入的图") { vm.state.value.versions.any { it.localPath != null } }
        val v = vm.state.value.versions.single()
        assertEquals(VersionKind.IMPORT, v.kind)
        assertEquals(40 to 30, v.width to v.height)
        compose.waitForText("v1")
    }

    @Test
    fun regionEditWithAPaintedMask() {
        // 手机大小的窗口，画布才有地方
        RuntimeEnvironment.setQualifiers("w411dp-h891dp")
        core = freshInstall(signedIn = true)
        open()
        generate("一片草地")
        compose.onNodeWithText(s(R.string.studio_tool_brush)).tap()
        // 在版本条与工具行之间的画布上涂一笔
        val top = compose.onNodeWithText("v1").fetchSemanticsNode().boundsInRoot.bottom
        val bottom = compose.onNodeWithText(s(R.string.studio_tool_lasso)).fetchSemanticsNode().boundsInRoot.top
        // Midway between the bottom of the v1 label and the top of the lasso tool, e.g. 200 and
        // 700 give 450, which lands on the canvas.
        val y = (top + bottom) / 2
        // A 300 ms swipe from 60 px left of centre to 60 px right and 20 px lower paints the mask;
        // it is sent to the root so its coordinates match boundsInRoot above.
        compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipe(Offset(centerX - 60f, y), Offset(centerX + 60f, y + 20f), 300) }
        compose.onNodeWithText(s(R.string.studio_placeholder_region)).performTextInput("这里加一棵树")
        // In region mode the go control is found by content description rather than by text as in
        // generate.
        compose.onNodeWithContentDescription(s(R.string.studio_go)).tap()
        waitFor("第二版") { vm.state.value.versions.size == 2 }
        val edit = vm.state.value.versions.last()
        assertEquals(VersionKind.REGION, edit.kind)
        // A region edit points back to the version it was drawn on, which the label shows as "v2
        // ↳v1".
        assertEquals(vm.state.value.versions.first().id, edit.parentId)
        compose.waitForText("v2 ↳v1")
    }

    @Test
    fun renamesTheWork() {
        core = freshInstall(signedIn = true)
        open()
        generate("旧名字")
        // activeWorkId was set when generate opened the work; the new name is then checked both on
        // screen and in the core's cached JSON.
        vm.rename(vm.state.value.activeWorkId!!, "新名字")
        compose.waitForText("新名字")
        waitFor("核心里的新名字") { core.agentWorksCached().contains("\"title\":\"新名字\"") }
    }

    @Test
    fun setsTheCover() {
        core = freshInstall(signedIn = true)
        open()
        generate("两张图")
        val work = vm.state.value.activeWorkId!!
        // A second version is drawn straight through the view model into the same work.
        vm.draw("第二张", workId = work)
        waitFor("第二版") { vm.state.value.versions.size == 2 }
        val second = vm.state.value.versions.last()
        vm.setCover(work, second.id)
        compose.onNodeWithText(s(R.string.studio_back)).tap()
        // Going back reloads the grid; the single work's coverFile must then equal the second
        // version's file.
        waitFor("封面") { vm.state.value.works?.singleOrNull()?.coverFile == second.file }
    }

    @Test
    fun deletesAVersionAndTheWork() {
        core = freshInstall(signedIn = true)
        open()
        generate("要删的")
        vm.draw("第二版", workId = vm.state.value.activeWorkId)
        waitFor("第二版") { vm.state.value.versions.size == 2 }
        compose.waitForText("v2")
        vm.deleteVersion(vm.state.value.versions.last().id)
        // Deleting the last version removes only v2; the work itself stays open until the
        // delete-work button.
        compose.waitGone("v2")
        compose.onNodeWithText(s(R.string.studio_delete_work)).tap()
        waitFor("作品删掉") { vm.state.value.activeWorkId == null }
        // With its only work gone, the core's cached list is an empty JSON array.
        assertEquals("[]", core.agentWorksCached())
        assertTrue(vm.state.value.versions.isEmpty())
        // 作品网格随即重新列出（不再停在「…」）
        compose.waitForText(s(R.string.studio_empty))
    }
}
