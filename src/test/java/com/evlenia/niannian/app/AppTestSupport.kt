package com.evlenia.niannian.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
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
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import com.evlenia.niannian.app.auth.AuthCoordinator
import com.evlenia.niannian.app.auth.AuthUiState
import com.evlenia.niannian.platform.AuthSessionGate
import com.evlenia.niannian.platform.CoreProvider
import com.evlenia.niannian.platform.freshCore
import com.talsania.core.AppEvent
import com.talsania.core.ChatCore
import com.talsania.core.EventListener
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import stubs.SignInServer

/**
 * MainActivity as a launcher starts it, over a fresh install: the data and the process-wide singletons are new, the
 * stand-in core is created again ([freshCore]); consent is given through the app's own preference key, the
 * onboarding is marked done in the core, and the user may be signed in through the sign-in stand-in.
 */
internal object AppTestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** The sign-in stand-in, started once for the run, and the device keystore stand-in the session store uses. */
    val signInServer: SignInServer by lazy { SignInServer.start().also { AndroidKeyStoreStandIn.install() } }

    /**
     * A new process: the singletons (the sign-in coordinator, the core, the session gate's cache, the view model
     * factory) are created again; the app's data is removed as well, unless [keepData] (a restart).
     */
    fun freshProcess(keepData: Boolean = false) {
        signInServer
        if (!keepData) app.dataDir.listFiles()?.forEach { it.deleteRecursively() }
        for ((owner, field) in listOf(
            AuthCoordinator::class.java to "instance",
            CoreProvider::class.java to "core",
            AuthSessionGate::class.java to "cached",
            ViewModelProvider.AndroidViewModelFactory::class.java to "_instance",
        )) {
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // FileProvider keeps each authority's roots (the run's data folders) in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    fun freshInstall(consent: Boolean = true, onboarded: Boolean = true, signedIn: Boolean = false): ChatCore {
        freshProcess()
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

    /** Runs the main looper until [done] holds (the core and the servers answer from their own threads). */
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "超时：$what" }
            Thread.sleep(20)
        }
    }

    /** The next activity the app started of class [name], past the others it started before it. */
    fun startedActivity(name: String): Intent {
        val started = shadowOf(app)
        while (true) {
            val intent = checkNotNull(started.nextStartedActivity) { "没有启动 $name" }
            if (intent.component?.className == name) return intent
        }
    }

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
