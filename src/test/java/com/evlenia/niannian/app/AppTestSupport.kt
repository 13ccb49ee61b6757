package com.evlenia.niannian.app

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evlenia.niannian.app.auth.AuthCoordinator
import com.evlenia.niannian.app.auth.AuthTestHost
import com.evlenia.niannian.app.auth.AuthUiState
import com.evlenia.niannian.platform.freshCore
import com.talsania.core.AppEvent
import com.talsania.core.ChatCore
import com.talsania.core.EventListener
import stubs.SignInServer

/**
 * MainActivity as a launcher starts it, over a fresh install: the data and the process-wide singletons are new, the
 * stand-in core is created again ([freshCore]); consent is given through the app's own preference key, the
 * onboarding is marked done in the core, and the user may be signed in through the sign-in stand-in.
 */
internal object AppTestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun freshInstall(consent: Boolean = true, onboarded: Boolean = true, signedIn: Boolean = false): ChatCore {
        AuthTestHost.freshProcess()
        val core = freshCore(app)
        if (consent) {
            app.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE).edit().putInt("accepted_version", 1).commit()
        }
        if (onboarded) core.setOnboardingDone()
        if (signedIn) {
            val auth = AuthCoordinator.get(app)
            waitFor("登录态恢复") { auth.state.value is AuthUiState.SignedOut }
            auth.beginPasswordSignIn(SignInServer.USERNAME, SignInServer.PASSWORD)
            waitFor("登录") { auth.state.value is AuthUiState.SignedIn }
        }
        return core
    }

    /** Starts MainActivity from the launcher, with boolean [extras] set, as a deep link does. */
    fun launch(vararg extras: String): ActivityScenario<MainActivity> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, MainActivity::class.java.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        extras.forEach { intent.putExtra(it, true) }
        return ActivityScenario.launch(intent)
    }

    fun ActivityScenario<MainActivity>.activity(): MainActivity {
        var a: MainActivity? = null
        onActivity { a = it }
        return a!!
    }

    /** The view model's subscription to the core: events delivered here take the path the core's own take. */
    fun MainActivity.coreEvents(): EventListener =
        ChatViewModel::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(viewModel) as EventListener

    fun MainActivity.deliver(event: AppEvent) = coreEvents().onEvent(event)

    /** Runs the main looper until [done] holds (the core answers from its own threads). */
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) =
        AuthTestHost.waitFor(timeoutMs, { "超时：$what" }, done)

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
        waitUntil(15_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    fun ComposeTestRule.waitForDescription(text: String) =
        waitUntil(15_000) { onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the session drawer and taps its page entry [entry] (任务, 资料库, 模型, 设置). */
    fun ComposeTestRule.openFromDrawer(entry: String) {
        onNodeWithContentDescription("会话列表").performClick()
        onNodeWithText(entry).performScrollTo().performClick()
    }

    /** The text field showing [hint] while empty. */
    fun ComposeTestRule.field(hint: String): SemanticsNodeInteraction = onNode(hasSetTextAction() and hasText(hint))

    /** Scrolls the page's one list until the row showing [text] is in it. */
    fun ComposeTestRule.scrollTo(text: String): SemanticsNodeInteraction {
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return onNodeWithText(text)
    }
}
