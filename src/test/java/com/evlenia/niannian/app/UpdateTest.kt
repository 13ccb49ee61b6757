package com.evlenia.niannian.app

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evlenia.niannian.app.BillingTestHost.waitFor
import com.evlenia.niannian.app.BillingTestHost.waitForText
import com.evlenia.niannian.platform.ModelDownloadService
import java.io.File
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BillingServer

/** The app update against the stand-in update server: check, download, install, Later / Skip, and what's new. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var billing: BillingServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val apk = Random(11).nextBytes(256 * 1024)

    @Before fun setUp() {
        AppTestSupport.freshProcess()
        billing = BillingServer.start()
    }

    @After fun tearDown() = billing.close()

    /** The app's start: the dialogs as the shell hosts them, then MainActivity's update steps. */
    private fun start(): ChatViewModel {
        val (_, vm) = BillingTestHost.launch { BillingTestHost.UpdateDialogs(it) }
        BillingTestHost.startup(vm)
        return vm
    }

    /** Update now: the core hands the APK to the Downloader bridge, whose foreground service fetches it. */
    private fun download(vm: ChatViewModel) {
        compose.onNodeWithText("立即更新").performClick()
        if (vm.state.value.updateCellularConfirm) compose.onNodeWithText("继续下载").performClick()
        Robolectric.buildService(ModelDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    @Test fun launchAndManualChecksFindANewerVersionAndShowTheDialog() {
        billing.publish(1152, "1.9.1", "启动更快", apk)
        val vm = start()
        compose.waitForText("新版本 1.9.1")
        compose.onNodeWithText("启动更快").assertExists()

        // About → check for updates, as its row does (a manual check is not held back by the launch interval).
        billing.publish(1153, "1.9.2", "修复闪退", apk)
        vm.checkUpdate(manual = true)
        compose.waitForText("新版本 1.9.2")
    }

    @Test fun updateDownloadsTheApkWithProgressAndInstallsOnlyOurOwnSignedPackage() {
        billing.publish(1152, "1.9.1", "启动更快", apk)
        billing.setApkRate(96 * 1024)
        val vm = start()
        compose.waitForText("新版本 1.9.1")
        download(vm)
        val seen = ArrayList<Float>()
        var percentShown = false
        compose.waitFor("download") {
            vm.state.value.updateProgress?.let { seen += it }
            percentShown = percentShown || compose.onAllNodes(hasText("%", substring = true)).fetchSemanticsNodes().isNotEmpty()
            vm.state.value.updateApkPath != null
        }
        assertTrue(seen.toString(), percentShown && seen.any { it > 0f && it < 1f })
        val path = vm.state.value.updateApkPath!!
        assertTrue(apk.contentEquals(File(path).readBytes()))
        compose.waitForText("安装")

        // AndroidAppInstaller checks the APK's package and signer against this app's.
        val pm = shadowOf(app.packageManager)
        fun signedBy(cert: String) = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(cert))) }
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy("0a0b")
        fun install(pkg: String, cert: String): String? {
            pm.setPackageArchiveInfo(path, PackageInfo().apply { packageName = pkg; signingInfo = signedBy(cert) })
            vm.error = null
            compose.onNodeWithText("安装").performClick()
            compose.waitFor("install") { vm.state.value.error != null || shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            return vm.state.value.error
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

    @Test fun laterAndSkipAreRemembered() {
        billing.publish(1152, "1.9.1", "启动更快", apk)
        start()
        compose.waitForText("新版本 1.9.1")
        compose.onNodeWithText("跳过此版本").performClick()
        compose.waitFor("dialog closed") { compose.onAllNodesWithText("新版本 1.9.1").fetchSemanticsNodes().isEmpty() }

        // Started again: the skipped version is known and not offered.
        BillingTestHost.relaunch()
        var vm = start()
        compose.waitFor("status") { vm.state.value.update != null }
        assertTrue(vm.state.value.update!!.available)
        assertEquals(false, vm.state.value.update!!.shouldPrompt)
        assertEquals(false, vm.state.value.updateDialog)

        // A newer version is offered again; downloaded, then Later.
        billing.publish(1153, "1.9.2", "修复闪退", apk)
        vm.checkUpdate(manual = true)
        compose.waitForText("新版本 1.9.2")
        download(vm)
        compose.waitForText("稍后")
        compose.onNodeWithText("稍后").performClick()
        compose.waitFor("dialog closed") { !vm.state.value.updateDialog }

        // Started again: no prompt, and About opens the dialog on the APK already downloaded.
        BillingTestHost.relaunch()
        vm = start()
        compose.waitFor("status") { vm.state.value.update != null }
        assertEquals(false, vm.state.value.update!!.shouldPrompt)
        assertEquals(false, vm.state.value.updateDialog)
        vm.openUpdateDialog()
        compose.waitForText("安装")
    }

    @Test fun whatsNewShowsOnceAfterAnUpgrade() {
        val first = start()
        compose.waitForText("1.9.0 更新内容")
        // Nothing is published: the launch check fails quietly.
        compose.waitFor("check") { !first.state.value.updateChecking }
        assertEquals(null, first.state.value.error)
        compose.onNodeWithText("资料库支持从其他应用分享导入").assertExists()
        compose.onNodeWithText("知道了").performClick()
        compose.waitFor("dialog closed") { compose.onAllNodesWithText("1.9.0 更新内容").fetchSemanticsNodes().isEmpty() }

        BillingTestHost.relaunch()
        val vm = start()
        compose.waitFor("started") { vm.state.value.update != null || vm.state.value.changelog.isNotEmpty() }
        compose.onNodeWithText("1.9.0 更新内容").assertDoesNotExist()
    }
}
