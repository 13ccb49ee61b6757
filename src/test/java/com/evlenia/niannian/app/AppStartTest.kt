/*
 * Drives the app under Robolectric through the consent gate, the onboarding, tab persistence and
 * launch extras. Each test first calls freshInstall, which takes consent and onboarding flags and
 * returns the core, then opens the activity with launch inside use so the scenario closes when the
 * block ends. The checks read both the text on screen and the state held by the core or the
 * activity.
 */
package com.evlenia.niannian.app

import android.app.ActivityManager
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** The start of the app: the consent gate, the first-run onboarding and the deep links that open a tab. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * createEmptyComposeRule starts no activity itself, so each test launches one and the rule
     * finds its content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun firstStartShowsTheConsentGateItsDocumentsOpenAndAgreeingReachesTheApp() {
        val core = freshInstall(consent = false, onboarded = false)
        launch().use { scenario ->
            compose.onNodeWithText("隐私说明").assertExists()
            // Scrolls first so the link is on screen before the click.
            compose.onNodeWithText("隐私政策").performScrollTo().performClick()
            compose.onNodeWithText("我们重视你的隐私。", substring = true).assertExists()
            // Going back returns to the gate, where the second document link can be reached.
            compose.onNodeWithContentDescription("返回").performClick()
            compose.onNodeWithText("用户协议").performScrollTo().performClick()
            compose.onNodeWithText("欢迎使用念念。", substring = true).assertExists()
            compose.onNodeWithContentDescription("返回").performClick()

            compose.onNodeWithText("同意并继续").performClick()
            // The grant is checked on the activity as well as through the UI.
            assertTrue(privacyConsentGranted(scenario.activity()))
            // A first start goes on to the onboarding; skipping it lands on the chat tab.
            compose.onNodeWithText("跳过").performClick()
            compose.waitForText("聊天")
            compose.onNodeWithText("有什么可以帮你？").assertExists()
            assertTrue(core.onboardingDone())
        }
    }

    @Test fun onboardingChecksTheDeviceOffersTheModelsAndRunsToItsEnd() {
        val core = freshInstall(onboarded = false)
        // An 8 GB phone whose CPU is not arm64.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30 })
        // With only x86_64 listed, the device check is expected to show the online-assistant
        // fallback line.
        ShadowBuild.setSupported64BitAbis(arrayOf("x86_64"))
        launch().use {
            // Two taps on Next pass the first onboarding pages and reach the device check.
            compose.onNodeWithText("下一步").performClick()
            compose.onNodeWithText("下一步").performClick()
            // Device check: the probe's rows and the core's plan.
            compose.onNodeWithText("设备检测").assertExists()
            // waitForText allows for rows that appear after the screen first draws.
            compose.waitForText("内存")
            compose.waitForText("处理器不支持本地模型，将使用在线助手")
            compose.onNodeWithText("下一步").performClick()
            // Model choice: the plan's models, then download later.
            compose.waitForText("稍后下载")
            // Asks the core for a plan directly and requires only a non-empty model list; the
            // profile passed here is separate from the shadowed device.
            assertTrue(core.onboardingPlan(com.talsania.core.DeviceProfile(8192u, true, true, true, true, 65536u)).models.isNotEmpty())
            compose.onNodeWithText("稍后下载").performScrollTo().performClick()
            compose.onNodeWithText("开始使用").performClick()
            compose.waitForText("有什么可以帮你？")
            assertTrue(core.onboardingDone())
        }
    }

    /**
     * The first launch selects the studio tab, and a second launch over the same install must show
     * it selected.
     */
    @Test fun theNextStartLandsOnTheTabLeftOpen() {
        freshInstall()
        // Matches only the selectable tab item, so other text with the same label is not picked.
        val studio = hasText("画室") and isSelectable()
        launch().use {
            compose.onNode(studio).performClick()
            // Lets the selection settle before the first scenario closes.
            compose.waitForIdle()
        }
        launch().use { compose.onNode(studio).assertIsSelected() }
    }

    /**
     * Each launch passes one extra, either as a plain string or as one of MainActivity's
     * constants.
     */
    @Test fun deepLinkExtrasOpenTheirTabs() {
        freshInstall()
        launch("open_tasks").use {
            compose.waitForText("任务")
            // The tasks screen opens with a back button.
            compose.onNodeWithContentDescription("返回").assertExists()
        }
        launch("open_chat").use { compose.onNodeWithText("有什么可以帮你？").assertExists() }
        launch(MainActivity.EXTRA_OPEN_AUTH).use { compose.waitForText("登录念念") }
        launch(MainActivity.EXTRA_OPEN_WORKBENCH).use { scenario ->
            compose.waitForText("工作台")
            // The workbench opens without the chat greeting on screen, while coldStartTab is still
            // CHAT.
            assertFalse(compose.onAllNodes(androidx.compose.ui.test.hasText("有什么可以帮你？")).fetchSemanticsNodes().isNotEmpty())
            assertEquals(MainTab.CHAT, scenario.activity().coldStartTab)
        }
        launch("from_wake_word").use { scenario ->
            compose.onNodeWithText("有什么可以帮你？").assertExists()
            // The wake-word extra lands on chat and turns voice mode on in the view model's state.
            assertTrue(scenario.activity().viewModel.state.value.voiceMode)
        }
    }
}
