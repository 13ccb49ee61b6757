package com.evlenia.niannian.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import com.evlenia.niannian.app.auth.AuthCoordinator
import com.evlenia.niannian.app.auth.AuthUiState
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.theme.AiChatTheme
import com.evlenia.niannian.platform.CoreProvider
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.SignInServer

/**
 * The credits, plans and update screens as AfterConsentContent hosts them, on a plain activity with the real
 * ChatViewModel and the stand-in core, while MainActivity is not in the build; startup() repeats MainActivity's
 * update steps. The stand-in billing server runs where the core's addresses point (surefire's APPCORE_* settings).
 */
internal object BillingTestHost {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs the one stand-in account in, as the login sheet does, and hands the state to the view model. */
    fun signIn(vm: ChatViewModel) {
        val auth = AuthCoordinator.get(app)
        AppTestSupport.waitFor("登录态恢复") { auth.state.value is AuthUiState.SignedOut }
        auth.beginPasswordSignIn(SignInServer.USERNAME, SignInServer.PASSWORD)
        AppTestSupport.waitFor("登录") { auth.state.value is AuthUiState.SignedIn }
        vm.setSignedIn(true)
    }

    /** MainActivity's start-up steps for the update and what's new. */
    fun startup(vm: ChatViewModel) {
        vm.core.setAppVersion(BuildConfig.VERSION_CODE.toLong())
        app.resources.openRawResource(R.raw.release_notes).bufferedReader().use { vm.core.setReleaseNotes(it.readText()) }
        vm.loadWhatsNew()
        vm.checkUpdate(false)
    }

    /** The app started again in the same process: a new core handle over the same data, a new activity and view model. */
    fun relaunch() = CoreProvider::class.java.getDeclaredField("core").apply { isAccessible = true }.set(null, null)

    fun launch(content: @Composable (ChatViewModel) -> Unit): Pair<ComponentActivity, ChatViewModel> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity, ChatViewModel.factory(activity))[ChatViewModel::class.java]
        activity.setContent { AiChatTheme { content(vm) } }
        return activity to vm
    }

    /** AfterConsentContent's credits and plans pages (plans above credits), and an entry back into credits. */
    @Composable
    fun CreditsPages(vm: ChatViewModel) {
        var creditsOpen by rememberSaveable { mutableStateOf(true) }
        var plansOpen by rememberSaveable { mutableStateOf(false) }
        when {
            plansOpen -> PlansScreen(vm, onBack = { plansOpen = false })
            creditsOpen -> CreditsScreen(vm, onBack = { creditsOpen = false }, onOpenPlans = { plansOpen = true })
            else -> AiTextButton("打开额度", onClick = { creditsOpen = true })
        }
    }

    /**
     * AfterConsentContent's update and what's-new dialogs. The state is collected on the main thread: the test's
     * recomposer runs unconfined, and the download's progress arrives on the service's thread.
     */
    @Composable
    fun UpdateDialogs(vm: ChatViewModel) {
        val state by vm.state.collectAsState(context = Dispatchers.Main)
        if (state.updateDialog) UpdateDialog(vm, state)
        if (state.updateCellularConfirm) UpdateCellularConfirmDialog(vm, state)
        if (!state.updateDialog) WhatsNewDialog(vm, state)
    }

    /**
     * Lets the main looper, its clock and the composition's clock run (the payment flow's polling delay included) until
     * [done]; replies come on other threads.
     */
    fun ComposeTestRule.waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            mainClock.advanceTimeBy(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
    }

    fun ComposeTestRule.waitForText(text: String) = waitFor(text) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
