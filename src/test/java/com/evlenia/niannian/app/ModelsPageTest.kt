/*
 * Tests the models page through MainActivity with real downloads. A local file server sends a
 * model file at a throttled rate, and the core is pointed at it through an environment variable
 * set in the native process environment. The download service that the Downloader bridge starts is
 * built and driven by hand with Robolectric. The tests cover progress, cancellation, the
 * slow-processor confirmation before a model is used, and confirmed deletion, and they check both
 * the core's state and the file in the app's models folder.
 */
package com.evlenia.niannian.app

import android.Manifest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.evlenia.niannian.platform.ModelDownloadService
import com.sun.jna.Library
import com.sun.jna.Native
import com.talsania.core.DownloadState
import java.io.File
import java.nio.file.Files
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ServiceController
import stubs.ModelFileServer

/** 模型页，从 MainActivity 的会话抽屉进入；下载经 Downloader 桥与前台服务，从本机的模型文件服务器取。 */
@RunWith(RobolectricTestRunner::class)
class ModelsPageTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * setenv through JNA changes the environment of the native process itself, so native code
     * running in it sees the value. Java's System.getenv map is read-only.
     */
    private interface LibC : Library { fun setenv(name: String, value: String, overwrite: Int): Int }

    // The notification permission the first download asks for is already granted.
    @Before fun notificationsAllowed() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** The first model of the stand-in's catalogue, the local chat model, and where the core keeps it. */
    private val llmFile get() = File(app.filesDir, "models/nn-chat-1.5b-q4_k_m.gguf")

    /** Serves the local chat model's file slowly from this machine while [block] runs, the core pointed at it. */
    private fun withModelServer(model: ByteArray, block: () -> Unit) {
        val dir = Files.createTempDirectory("models")
        // The file is served under the same name the core stores it as, so the requested path
        // matches.
        Files.write(dir.resolve(llmFile.name), model)
        val libc = Native.load("c", LibC::class.java)
        // Keeps the earlier value, or an empty string if it was unset, so it can be written back
        // in the finally block even when block throws.
        val configured = System.getenv("APPCORE_MODELS_URL").orEmpty()
        ModelFileServer.start(dir).use { server ->
            libc.setenv("APPCORE_MODELS_URL", server.url(""), 1)
            // The rate is throttled so a download stays in progress long enough for a percentage
            // to show and for a cancel to arrive.
            server.setRate(128 * 1024)
            try { block() } finally { libc.setenv("APPCORE_MODELS_URL", configured, 1) }
        }
    }

    /** Taps the first card's download and runs the foreground service the Downloader bridge starts. */
    private fun startFirstDownload(): ServiceController<ModelDownloadService> {
        compose.openFromDrawer("模型")
        compose.waitForText("本地对话模型")
        // The first 下载 belongs to the first card, the local chat model.
        compose.onAllNodesWithText("下载")[0].performClick()
        // The service is started after the tap has been handled, so the helper waits until a start
        // is queued.
        waitFor("下载服务") { shadowOf(app).peekNextStartedService() != null }
        // Builds the service from the queued intent and delivers it with start id 1.
        val service = Robolectric.buildService(ModelDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Returns only once a progress percentage shows, so callers can act on a download that is
        // running.
        compose.waitForText("%", substring = true)
        return service
    }

    @Test fun aDownloadShowsProgressAndTheModelIsUsedAfterTheSlowCpuConfirm() {
        val core = freshInstall()
        // The seeded Random(7) gives the same 393,216 bytes on every run, and assertArrayEquals
        // compares them byte for byte.
        val model = Random(7).nextBytes(384 * 1024)
        withModelServer(model) {
            launch().use {
                startFirstDownload()
                compose.waitForText("使用")
                assertArrayEquals(model, llmFile.readBytes())
                // A phone whose CPU lacks the dot-product instructions (whatever this machine has): using the model asks first.
                core.setDeviceHardware(8192uL, false, false, false)
                compose.onNodeWithText("使用").performClick()
                compose.onNodeWithText("处理器较慢").assertExists()
                compose.onNodeWithText("仍要使用").performClick()
                compose.waitForText("使用中")
                assertEquals("chat-1.5b", core.activeLocalLlmId())
                // After 仍要使用, the core no longer requires the opt-in.
                assertFalse(core.localLlmOptInRequired())
            }
        }
    }

    @Test fun aCancelledDownloadStopsAndCanStartAgain() {
        val core = freshInstall()
        // A file of 1,048,576 zero bytes. A smaller file on disk afterwards shows the download
        // stopped partway.
        withModelServer(ByteArray(1024 * 1024)) {
            launch().use {
                val service = startFirstDownload()
                compose.onNodeWithText("取消").performClick()
                // The cancel tap queues a second intent, which goes to the same controller with
                // start id 2.
                service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
                waitFor("取消") { shadowOf(service.get()).isStoppedBySelf }
                compose.waitUntil(5_000) { compose.onAllNodesWithText("%", substring = true).fetchSemanticsNodes().isEmpty() }
                // A cancel returns the model to Idle rather than to a failed state.
                assertEquals(DownloadState.Idle, core.listModels()[0].state)
                assertTrue(llmFile.length() < 1024 * 1024)
            }
        }
    }

    @Test fun aModelIsDeletedOnlyAfterConfirming() {
        freshInstall()
        // A 1,024-byte file at the model's path is enough for the page to show it as 已就绪 without a
        // download.
        llmFile.apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1024))
        launch().use {
            compose.openFromDrawer("模型")
            compose.waitForText("已就绪")
            compose.onNodeWithText("删除").performClick()
            compose.onNodeWithText("删除模型？").assertExists()
            // The dialog's 取消 closes it and deletes nothing, as the file check confirms.
            compose.onNodeWithText("取消").performClick()
            assertTrue(llmFile.exists())
            compose.onNodeWithText("删除").performClick()
            // Index 1 is the dialog's confirm button. Index 0 is the card's own 删除 button.
            compose.onAllNodesWithText("删除")[1].performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("已就绪").fetchSemanticsNodes().isEmpty() }
            assertFalse(llmFile.exists())
        }
    }
}
