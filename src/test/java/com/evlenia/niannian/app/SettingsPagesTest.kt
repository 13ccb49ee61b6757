/*
 * Drives MainActivity's settings pages through Compose actions under Robolectric. Each test starts
 * with freshInstall and runs launch() in a use block, so the scenario closes when the block ends.
 * openSection is the shared entry: it opens 设置 from the session drawer, then scrolls to one
 * section row and clicks it. Results are checked both on the core that freshInstall returns and on
 * screen texts or view-model state. One test answers the page from a local HTTP server, and
 * another follows the permissions row through Robolectric's record of the started activity and its
 * result.
 */
package com.evlenia.niannian.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 设置页与其下的分类页、关于页，从 MainActivity 的会话抽屉进入。 */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    /**
     * The rule binds to no activity: each test starts MainActivity through launch(), and the rule
     * then queries whatever Compose tree that activity shows.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Section rows can lie below the visible part of the settings list, so each row is scrolled
     * into view before the click.
     */
    private fun openSection(title: String) {
        compose.openFromDrawer("设置")
        compose.onNodeWithText(title).performScrollTo().performClick()
    }

    /**
     * The first launch toggles the row and checks the core at once; a second, separate launch must
     * read the same value into the view model's state. Comparing against before rather than a
     * fixed value keeps the test valid whatever the default is.
     */
    @Test fun aToggledSettingIsKeptByTheCoreAndReadBackOnTheNextStart() {
        val core = freshInstall()
        val before = core.kbAutoRecall()
        launch().use {
            openSection("资料库")
            compose.onNodeWithText("自动参考资料库").performClick()
            assertEquals(!before, core.kbAutoRecall())
        }
        launch().use { scenario -> assertEquals(!before, scenario.activity().viewModel.state.value.kbAutoRecall) }
    }

    /**
     * Sync is turned on through its consent dialog. Two items are then created directly on the
     * core, and the test waits for the core's own sync to bring the pending count to zero.
     */
    @Test fun changesAreSyncedInTheBackgroundAndDeletingCloudDataMakesThemPendingAgain() {
        val core = freshInstall(signedIn = true)
        launch().use {
            openSection("同步")
            compose.onNodeWithText("云同步").performClick()
            compose.onNodeWithText("同意并开启").performClick()
            compose.waitForText("已同步")
            core.parseAndCreate("买牛奶")
            core.addMemory("我喜欢喝茶", "preference")
            // Pending at first, they are synced shortly after by the core itself.
            waitFor("后台同步") { core.syncPendingCount() == 0L }
            compose.waitForText("已同步")
            // 删除 appears both on the page and in the confirm dialog, so the second click is
            // limited by its dialog ancestor. After deletion, the two items created above count as
            // pending again.
            compose.onNodeWithText("删除").performClick()
            compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
            compose.waitForText("已同步 · 2 项待同步")
            // The next change syncs them all again.
            core.addMemory("我喜欢爬山", "preference")
            waitFor("后台同步") { core.syncPendingCount() == 0L }
            compose.waitForText("已同步")
        }
    }

    /**
     * Port 0 lets the system choose a free loopback port. The only context answers with one model
     * id, so a successful connection test must report exactly one model.
     */
    @Test fun theModelServicePageTestsTheConnectionToTheServiceSetThere() {
        // An OpenAI-style service on loopback that lists one model.
        val service = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        service.createContext("/v1/models") { ex ->
            val body = "{\"data\":[{\"id\":\"qwen-mini\"}]}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        service.start()
        freshInstall()
        launch().use {
            openSection("模型服务")
            compose.onNodeWithText("服务地址").performClick()
            // The address is built from the server's actual bound host and port. Because the
            // server only has /v1/models, the success text is reached only if the page asks for
            // models under this base.
            compose.onNode(hasSetTextAction()).performTextReplacement("http://${service.address.address.hostAddress}:${service.address.port}/v1")
            compose.onNodeWithText("保存").performClick()
            compose.onNodeWithText("测试").performScrollTo().performClick()
            compose.waitForText("连接成功，可用模型 1 个")
        }
        service.stop(0)
    }

    /**
     * back() presses the activity's back dispatcher; it is used to leave the agreement text and
     * return to the list of agreements.
     */
    @Test fun changelogAgreementsAndPermissionsPagesOpenFromAbout() {
        freshInstall()
        launch().use { scenario ->
            val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
            openSection("关于")
            compose.onNodeWithText("更新日志").performClick()
            compose.waitForText("资料库支持从其他应用分享导入", substring = true)
            // A timer notification's tap asks for chat, which closes the changelog too.
            scenario.onActivity {
                // The new intent copies the current one and adds open_chat, then goes to the
                // running activity through onNewIntent rather than a fresh start.
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(it.intent).putExtra("open_chat", true))
            }
            compose.waitForText("有什么可以帮你？")
            openSection("关于")
            compose.onNodeWithText("协议与条款").performClick()
            compose.onNodeWithText("用户协议").performClick()
            compose.waitForText("欢迎使用念念", substring = true)
            back()
            compose.onNodeWithText("应用权限").performClick()
            compose.waitForText("以下权限在安装时授予，无需单独申请")
            // A runtime permission's row opens the system's app settings; on return every status is read again.
            val on = compose.onAllNodesWithText("已开启").fetchSemanticsNodes().size
            compose.onNodeWithText("麦克风").performClick()
            // Robolectric starts no real settings screen. The shadow hands over the recorded
            // for-result intent, the grant is made on the app's shadow, and a cancelled result is
            // delivered, so the re-read must not depend on the result code.
            val shadow = shadowOf(scenario.activity())
            val request = shadow.nextStartedActivityForResult
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, request.intent.action)
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null)
            // waitUntil polls for up to 5,000 ms until the re-read statuses reach the screen.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("已开启").fetchSemanticsNodes().size == on + 1 }
        }
    }
}
