package com.evlenia.niannian.app

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.evlenia.niannian.platform.ModelDownloadService
import com.evlenia.niannian.platform.freshCore
import com.evlenia.niannian.platform.waitFor as advancingClock
import java.io.File
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BillingServer

/** The app update through MainActivity against the stand-in update server: check, download, install, Later / Skip, and what's new. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var billing: BillingServer
    private val apk = Random(11).nextBytes(256 * 1024)

    @Before fun setUp() {
        billing = BillingServer.start()
        freshInstall()
    }

    @After fun tearDown() = billing.close()

    private fun ui(scenario: ActivityScenario<MainActivity>) = scenario.activity().viewModel.state.value

    /** What's new is closed (the chat screen's drawer hint has a button of the same name). */
    private fun closeWhatsNew() {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("1.9.0 更新内容")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("知道了") and hasAnyAncestor(isDialog())).performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("1.9.0 更新内容")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Settings → About → check for updates, as a user asks by hand, until the check has ended (the row opens the
     * dialog at once when an update is already known).
     */
    private fun checkFromAbout(scenario: ActivityScenario<MainActivity>) {
        compose.openFromDrawer("设置")
        compose.onNodeWithText("关于").performScrollTo().performClick()
        compose.onNodeWithText("检查更新").performScrollTo().performClick()
        waitFor("check") { !ui(scenario).updateChecking }
    }

    /** Update now: the core hands the APK to the Downloader bridge, whose foreground service fetches it (Robolectric runs no service itself). */
    private fun download(scenario: ActivityScenario<MainActivity>) {
        compose.onNodeWithText("立即更新").performClick()
        if (ui(scenario).updateCellularConfirm) compose.onNodeWithText("继续下载").performClick()
        waitFor("the download service") { shadowOf(app).peekNextStartedService() != null }
        Robolectric.buildService(ModelDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    @Test fun launchAndManualChecksFindANewerVersionAndShowTheDialog() {
        billing.publish(1152, "1.9.1", "启动更快", apk)
        launch().use { scenario ->
            compose.waitForText("新版本 1.9.1")
            compose.onNodeWithText("启动更快").assertExists()
            compose.onNodeWithText("跳过此版本").performClick()
            closeWhatsNew()

            billing.publish(1153, "1.9.2", "修复闪退", apk)
            checkFromAbout(scenario)
            compose.waitForText("新版本 1.9.2")
        }
    }

    @Test fun updateDownloadsTheApkWithProgressAndInstallsOnlyOurOwnSignedPackage() {
        billing.publish(1152, "1.9.1", "启动更快", apk)
        billing.setApkRate(96 * 1024)
        launch().use { scenario ->
            compose.waitForText("新版本 1.9.1")
            download(scenario)
            val seen = ArrayList<Float>()
            var percentShown = false
            // The service reports at most every 500 ms of the device's clock, which runs here as the main looper's does.
            advancingClock("the download") {
                ui(scenario).updateProgress?.let { seen += it }
                percentShown = percentShown || compose.onAllNodes(hasText("%", substring = true)).fetchSemanticsNodes().isNotEmpty()
                ui(scenario).updateApkPath != null
            }
            assertTrue(seen.toString(), percentShown && seen.any { it > 0f && it < 1f })
            val path = ui(scenario).updateApkPath!!
            assertTrue(apk.contentEquals(File(path).readBytes()))
            compose.waitForText("安装")

            // AndroidAppInstaller checks the APK's package and signer against this app's.
            val pm = shadowOf(app.packageManager)
            fun signedBy(cert: String) = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(cert))) }
            pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy("0a0b")
            fun install(pkg: String, cert: String): String? {
                pm.setPackageArchiveInfo(path, PackageInfo().apply { packageName = pkg; signingInfo = signedBy(cert) })
                scenario.activity().viewModel.error = null
                compose.onNodeWithText("安装").performClick()
                waitFor("install") { ui(scenario).error != null || shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
                return ui(scenario).error
            }
            assertEquals("signature_mismatch", install("com.example.other", "0a0b"))
            assertEquals("signature_mismatch", install(app.packageName, "0c0d"))
            assertEquals("unknown_source_denied", install(app.packageName, "0a0b"))
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
            pm.setCanRequestPackageInstalls(true)
            assertEquals(null, install(app.packageName, "0a0b"))
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("application/vnd.android.package-archive", view.type)
        }
    }

    @Test fun laterAndSkipAreRemembered() {
        billing.publish(1152, "1.9.1", "启动更快", apk)
        launch().use {
            compose.waitForText("新版本 1.9.1")
            compose.onNodeWithText("跳过此版本").performClick()
            closeWhatsNew()
        }
        // Started again (a new core over the same data): the skipped version is known and not offered.
        freshCore(app)
        launch().use { scenario ->
            waitFor("status") { ui(scenario).update != null }
            assertTrue(ui(scenario).update!!.available)
            assertEquals(false, ui(scenario).update!!.shouldPrompt)
            compose.onNodeWithText("新版本 1.9.1").assertDoesNotExist()

            // Asked for by hand from About, it is downloaded, then Later.
            checkFromAbout(scenario)
            compose.waitForText("新版本 1.9.1")
            download(scenario)
            compose.waitForText("稍后")
            compose.onNodeWithText("稍后").performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("新版本 1.9.1").fetchSemanticsNodes().isEmpty() }
        }
        // Started again: no prompt, and About's row opens the dialog on the APK already downloaded.
        freshCore(app)
        launch().use { scenario ->
            waitFor("status") { ui(scenario).update != null }
            assertEquals(false, ui(scenario).update!!.shouldPrompt)
            compose.onNodeWithText("新版本 1.9.1").assertDoesNotExist()
            checkFromAbout(scenario)
            compose.waitForText("安装")
            // The release is withdrawn: a check that finds no update no longer offers the APK downloaded for 1.9.1.
            compose.onNodeWithText("稍后").performClick()
            billing.publish(1151, "1.9.0", "", apk)
            compose.onNodeWithText("检查更新").performClick()
            waitFor("check") { !ui(scenario).updateChecking && ui(scenario).update?.available == false }
            assertEquals(null, ui(scenario).updateApkPath)
            // The dialog the row opened on the known update closes with nothing newer to offer.
            assertFalse(ui(scenario).updateDialog)
            compose.onNodeWithText("安装").assertDoesNotExist()
            compose.onNodeWithText("立即更新").assertDoesNotExist()
        }
    }

    @Test fun aboutClaimsNothingBeforeACheckAndShowsAFailedOne() {
        launch().use { scenario ->
            // Nothing is published: the launch check fails quietly, and About has no result to tell.
            waitFor("check") { !ui(scenario).updateChecking }
            closeWhatsNew()
            compose.openFromDrawer("设置")
            compose.onNodeWithText("关于").performScrollTo().performClick()
            compose.onNodeWithText("点击检查更新").assertExists()
            compose.onNodeWithText("检查更新").performClick()
            compose.waitForText("检查更新失败")
        }
    }

    @Test fun whatsNewShowsOnceAfterAnUpgrade() {
        launch().use { scenario ->
            compose.waitForText("1.9.0 更新内容")
            // Nothing is published: the launch check fails quietly.
            waitFor("check") { !ui(scenario).updateChecking }
            assertEquals(null, ui(scenario).error)
            compose.onNodeWithText("资料库支持从其他应用分享导入").assertExists()
            closeWhatsNew()
        }
        freshCore(app)
        launch().use { scenario ->
            waitFor("started") { !ui(scenario).updateChecking }
            compose.onNodeWithText("1.9.0 更新内容").assertDoesNotExist()
        }
    }
}
