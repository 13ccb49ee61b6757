/*
 * Drives MainActivity's chat tab under Robolectric and Compose testing, with each test starting
 * from freshInstall(signedIn = true) and a scenario from launch() that is closed by use. Input
 * goes through the UI, found by content description or text. Results are read back from the view
 * model's state through ui(). Core output that the UI cannot produce, such as errors, recognised
 * speech and speech audio, is pushed in with deliver on the activity. Replies echo the sent text,
 * so several tests assert on that echo or a substring of it.
 */
package com.evlenia.niannian.app

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.deliver
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForDescription
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.talsania.core.AppEvent
import com.talsania.core.AssistantKind
import com.talsania.core.ChatCore
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The chat tab through MainActivity, signed in, over the stand-in core that streams its replies back as events. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * An empty rule launches no activity itself; it drives whatever launch() puts on screen, which
     * lets each test choose its install state first.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Reads the state's current value on every call, so a result kept in a variable goes stale as
     * events arrive.
     */
    private fun ui(scenario: ActivityScenario<MainActivity>) = scenario.activity().viewModel.state.value

    /** The composer's field, named by its placeholder (the drawer's search field is the other text field). */
    private val composer = hasSetTextAction() and (hasContentDescription("有什么可以帮你？") or hasContentDescription("描述你想要的图片"))

    /**
     * Replacing rather than appending means text left in the field never runs into the new
     * message.
     */
    private fun send(text: String) {
        compose.onNode(composer).performTextReplacement(text)
        compose.onNodeWithContentDescription("发送").performClick()
    }

    @Test fun aMessageIsSentAndItsReplyStreamsIn() {
        freshInstall(signedIn = true)
        launch().use { scenario ->
            send("你好")
            // Waiting for a non-empty streaming buffer first shows the reply arrived in pieces,
            // not only as a finished message.
            waitFor("回答流入") { ui(scenario).streaming.isNotEmpty() }
            compose.waitForText("你说的是：「你好」。这句话共 2 个字。")
            assertFalse(ui(scenario).generating)
            // Exactly two roles means the streamed text ended up as one assistant message after
            // the user's.
            assertEquals(listOf("user", "assistant"), ui(scenario).messages.map { it.role })
        }
    }

    @Test fun stopEndsTheReplyWhereItIs() {
        freshInstall(signedIn = true)
        launch().use { scenario ->
            compose.onNode(composer).performTextReplacement("请把这一段话原样复述一遍，".repeat(20))
            // Lets the replaced text settle before the clock is frozen, so send acts on the full
            // input.
            compose.waitForIdle()
            // The clock is held while the reply streams in, so the stop lands before the reply is through.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithContentDescription("发送").performClick()
            waitFor("回答流入") { ui(scenario).streaming.isNotEmpty() }
            // With auto-advance off, one frame has to pass for the screen to show the generating
            // state and its stop button.
            compose.mainClock.advanceTimeByFrame()
            compose.onNodeWithContentDescription("停止").performClick()
            compose.mainClock.autoAdvance = true
            waitFor("停下") { !ui(scenario).generating }
            val answer = ui(scenario).messages.last()
            assertEquals("assistant", answer.role)
            // A full echo reply ends with the character count ("…个字。"), so a missing ending shows
            // the reply was cut short.
            assertFalse(answer.content.endsWith("个字。"))
            compose.onNodeWithContentDescription("发送").assertDoesNotExist()
        }
    }

    @Test fun aFailedTurnIsRetriedFromItsErrorCard() {
        freshInstall(signedIn = true)
        launch().use { scenario ->
            send("你好")
            compose.waitForText("你说的是：「你好」。这句话共 2 个字。")
            // The session id ties the error to the open conversation, which is where the card is
            // drawn.
            scenario.activity().deliver(AppEvent.ErrorEvent("网络中断，回答没有完成", ui(scenario).currentSessionId, true))
            compose.onNodeWithText("网络中断，回答没有完成").assertExists()
            compose.onNodeWithText("重试").performClick()
            // Retry has to clear the card and finish a new turn before the reply is looked for
            // again.
            waitFor("重答") { !ui(scenario).generating && ui(scenario).messages.none { it.errorCard != null } }
            compose.waitForText("你说的是：「你好」。这句话共 2 个字。")
            // Two matches mean the first reply is kept and the retry adds an identical second one
            // rather than replacing it.
            assertEquals(2, ui(scenario).messages.count { it.content == "你说的是：「你好」。这句话共 2 个字。" })
        }
    }

    /**
     * performTextInputSelection is an experimental test API and needs this opt-in.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test fun aHomeChipFillsTheComposerWhereTheTextIsEditedBeforeSending() {
        freshInstall(signedIn = true)
        launch().use { scenario ->
            compose.onNodeWithText("你记得我什么").performClick()
            // The chip's label is not the text it puts in the composer.
            assertEquals("你记得我哪些事情？", ui(scenario).input)
            // The user puts the cursor at the end and types on.
            compose.onNode(composer).performTextInputSelection(TextRange(ui(scenario).input.length))
            compose.onNode(composer).performTextInput("比如爱好")
            assertEquals("你记得我哪些事情？比如爱好", ui(scenario).input)
            compose.onNodeWithContentDescription("发送").performClick()
            // A substring match is needed because the echo adds the count sentence after the
            // quoted text.
            compose.waitForText("你说的是：「你记得我哪些事情？比如爱好」", substring = true)
        }
    }

    @Test fun theSessionDrawerCreatesSwitchesSearchesAndDeletesSessions() {
        // The returned core lets the test check deletion at the core itself, not only in the UI
        // list.
        val core = freshInstall(signedIn = true)
        launch().use { scenario ->
            send("第一个对话")
            compose.waitForText("你说的是：「第一个对话」", substring = true)
            val first = ui(scenario).currentSessionId

            compose.onNodeWithContentDescription("会话列表").performClick()
            compose.onNodeWithText("与管家对话").performClick()
            waitFor("新会话") { ui(scenario).currentSessionId != first }
            // The drawer entry picks the assistant kind as well as opening a new session.
            assertEquals(AssistantKind.BUTLER, ui(scenario).currentAssistant)
            compose.onNodeWithText("有什么可以帮你？").assertExists()

            // The first session is named by its first message, the new one keeps the default title; the search
            // leaves the first alone.
            compose.onNodeWithContentDescription("会话列表").performClick()
            compose.onNodeWithText("新对话").assertExists()
            // The search field is the only text field that is not the composer.
            compose.onNode(hasSetTextAction() and !composer).performTextInput("第一")
            // The filter counts as applied once the default-titled session leaves the list; the
            // wait gives up after 15 seconds.
            compose.waitUntil(15_000) { compose.onAllNodesWithText("新对话").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("第一个对话").performClick()
            waitFor("切回") { ui(scenario).currentSessionId == first }
            compose.waitForText("你说的是：「第一个对话」", substring = true)

            compose.onNodeWithContentDescription("会话列表").performClick()
            compose.onNode(hasSetTextAction() and !composer).performTextInput("第一")
            compose.waitUntil(15_000) { compose.onAllNodesWithText("新对话").fetchSemanticsNodes().isEmpty() }
            // More than one node carries this text, and the swipe goes to the last of them.
            compose.onAllNodesWithText("第一个对话").onLast().performTouchInput { swipeLeft() }
            // The swipe reveals the delete action, which the click then presses.
            compose.onAllNodesWithContentDescription("删除对话")[0].performClick()
            // Polls the core's session list, so the deletion has to reach storage.
            waitFor("删除") { core.listSessions().none { it.id == first } }
            assertTrue(ui(scenario).sessions.none { it.id == first })
        }
    }

    @Test fun filesAreAttachedAndSentWithTheMessage() {
        freshInstall(signedIn = true)
        launch().use { scenario ->
            val files = listOf("会议纪要.txt", "第二季度预算草案.txt", "客户访谈记录整理.txt", "项目周报汇总.txt")
                .map { File(app.cacheDir, it).apply { writeText("周五下午三点开会") } }
            compose.onNodeWithContentDescription("添加附件").performClick()
            compose.onNodeWithText("文件").performClick()
            // One ClipData with four items, as a multi-select picker returns, so all four files go
            // through a single result.
            val picked = ClipData.newRawUri(null, Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
            returnPicked(scenario, Intent().apply { clipData = picked })
            compose.waitForText("会议纪要.txt")
            // The pending attachment's path reads back the text that was written, so the file's
            // content went through with it.
            assertEquals("周五下午三点开会", File(ui(scenario).pendingAttachments.first().path).readText())
            // The row of chips scrolls, so the last one is reached and removed.
            compose.onAllNodesWithContentDescription("取消").onLast().performScrollTo().performClick()
            waitFor("移除") { ui(scenario).pendingAttachments.size == 3 }
            assertTrue(ui(scenario).pendingAttachments.none { it.name == "项目周报汇总.txt" })
            send("看看这个")
            // The echo counting 3 attachments shows the removed chip was not sent.
            compose.waitForText("你说的是：「看看这个」，并附上了 3 个附件", substring = true)
        }
    }

    @Test fun theMicAsksForTheMicrophoneAndWithFullDuplexTalkingOverTheSpokenReplyStopsIt() {
        val core = freshInstall(signedIn = true)
        launch().use { scenario ->
            compose.onNodeWithContentDescription("语音对话").performClick()
            // The first press, without the permission, only asks for RECORD_AUDIO.
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(scenario.activity()).lastRequestedPermission.requestedPermissions.toList())
            assertFalse(ui(scenario).voiceMode)
            // Granted, but with no speech recognition model loaded listening can't start: no voice mode.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            compose.onNodeWithContentDescription("语音对话").performClick()
            compose.waitForText("语音识别模型未加载")
            assertFalse(ui(scenario).voiceMode)

            // Loading a recognition model is what lets the next press start listening.
            core.loadAsr(app.filesDir.path, "zh")
            compose.onNodeWithContentDescription("语音对话").performClick()
            waitFor("听") { ui(scenario).voiceMode && ui(scenario).recording }
            // What was said goes out; with full duplex on the mic stays open while the reply is spoken.
            scenario.activity().deliver(AppEvent.AsrFinal("你好"))
            waitFor("回答后接着听") { ui(scenario).messages.lastOrNull()?.role == "assistant" && ui(scenario).recording }
            // The reply's last words are still queued for the speaker when the core is done with it (the main looper
            // is not run meanwhile, as reaching the activity through the scenario would).
            val activity = scenario.activity()
            // 1600 silent samples stay queued for playback when TtsDone arrives, so speech is
            // still under way.
            activity.deliver(AppEvent.TtsAudio(List(1600) { 0.toShort() }))
            activity.deliver(AppEvent.TtsDone)
            // The view model is read straight from the held activity, not through ui(scenario).
            assertTrue(activity.viewModel.state.value.speaking)
            // The user talks over them: the core's verdict interrupts the speech.
            activity.deliver(AppEvent.AsrPartial("等一"))
            activity.deliver(AppEvent.AsrPartial("等一下"))
            // Speech is checked only after the second, longer partial.
            assertFalse(activity.viewModel.state.value.speaking)
            assertTrue(ui(scenario).recording)
        }
    }

    @Test fun aGeneratedImageOpensInTheViewerAndIsSavedToTheGalleryAndTheKnowledgeBase() {
        val core = freshInstall(signedIn = true)
        launch().use { scenario ->
            compose.onNodeWithText("生成图片").performClick()
            send("一只橘猫")
            // An assistant message with attachments marks the generated picture.
            waitFor("出图") { ui(scenario).messages.any { it.attachments?.isNotEmpty() == true && it.role == "assistant" } }
            compose.waitForDescription("图片")
            compose.onNodeWithContentDescription("图片").performClick()
            // The test clock resumes the viewer's decoding on the worker thread, where it can land while the dialog
            // first composes and go unseen; opened again (as often as that happens), the viewer shows the decoded picture.
            var opened = 1
            // opened starts at 1 and the check fails once it reaches 5, so the viewer is opened at
            // most five times before the wait gives up.
            while (runCatching { compose.waitUntil(3_000) { compose.onAllNodesWithText("存入资料库").fetchSemanticsNodes().isNotEmpty() } }.isFailure) {
                check(opened++ < 5) { "超时：看图" }
                // A click on the topmost dialog comes before the picture is tapped again.
                compose.onAllNodes(isDialog()).onLast().performTouchInput { click() }
                compose.onNodeWithContentDescription("图片").performClick()
            }
            compose.onNodeWithText("存入资料库").performClick()
            waitFor("存入资料库") { ShadowToast.getTextOfLatestToast() == "已存入资料库" }
            // A file ending in .png in the default knowledge base shows the picture was stored.
            assertTrue(core.listKbFiles(core.defaultKbId(false)).any { it.displayName.endsWith(".png") })
            // The device's media store takes the picture's bytes.
            val gallery = ByteArrayOutputStream()
            // Writes to this media URI land in the buffer, so the saved bytes can be compared.
            shadowOf(AppTestSupport.app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), gallery)
            compose.onNodeWithText("保存到相册").performClick()
            waitFor("存相册") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
            val image = ui(scenario).messages.last { it.attachments != null }.attachments!!.single()
            // The gallery copy has to match the attachment byte for byte.
            assertTrue(File(image.path).readBytes().contentEquals(gallery.toByteArray()))
        }
    }

    /** Answers the picker the chat started, as the system picker does. */
    private fun returnPicked(scenario: ActivityScenario<MainActivity>, data: Intent) {
        // onActivity runs on the main thread, where the shadow's record of started activities can
        // be read.
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            assertNotNull(started)
            // Hands the chat RESULT_OK with the data, as if the user had picked.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data)
        }
        // Lets the result be handled and shown before the test goes on.
        compose.waitForIdle()
    }
}
