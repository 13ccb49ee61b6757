package com.evlenia.niannian.app.auth

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.evlenia.niannian.app.ui.theme.AiChatTheme
import com.evlenia.niannian.platform.AuthSessionGate
import com.evlenia.niannian.platform.CoreProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.AndroidKeyStoreStandIn
import stubs.SignInServer

/**
 * The login sheet as the app shell hosts it (AfterConsentContent's AuthScreen call), on a plain activity while
 * MainActivity is not in the build; the stand-in sign-in server and device keystore behind it.
 */
internal object AuthTestHost {
    val server: SignInServer by lazy { SignInServer.start().also { AndroidKeyStoreStandIn.install() } }

    /**
     * A fresh install in a new process: the app's data is removed and its singletons (the coordinator, the core, the
     * session gate's cache) are created again.
     */
    fun freshProcess() {
        server
        // The last test's sheet is closed, so its composition no longer runs.
        sheets.forEach { runCatching { it.pause().stop().destroy() } }
        sheets.clear()
        RuntimeEnvironment.getApplication().dataDir.listFiles()?.forEach { it.deleteRecursively() }
        for ((owner, field) in listOf(
            AuthCoordinator::class.java to "instance",
            CoreProvider::class.java to "core",
            AuthSessionGate::class.java to "cached",
            ViewModelProvider.AndroidViewModelFactory::class.java to "_instance",
        )) {
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    private val sheets = mutableListOf<ActivityController<ComponentActivity>>()

    fun launchSheet(): Pair<ComponentActivity, AuthViewModel> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { sheets += it }.get()
        val vm = ViewModelProvider(activity)[AuthViewModel::class.java]
        activity.setContent {
            AiChatTheme {
                val authUi by vm.state.collectAsState()
                val otpCode by vm.otpCode.collectAsState()
                var legalAccepted by rememberSaveable { mutableStateOf(false) }
                AuthScreen(
                    state = authUi,
                    phoneUi = otpCode,
                    onRequestOtpCode = { channel, target, accepted -> vm.requestOtpCode(channel, target, accepted) },
                    onOtpSignIn = { channel, target, code, accepted -> vm.beginOtpSignIn(channel, target, code, accepted) },
                    onPasswordSignIn = { account, password -> vm.beginPasswordSignIn(account, password) },
                    onOpenHostedPage = { vm.beginHostedAuthorization() },
                    wechatEnabled = true,
                    legalAccepted = legalAccepted,
                    onLegalAcceptedChange = { legalAccepted = it },
                    onWechatAuthorize = { accepted -> vm.beginWechatAuthorization(accepted) },
                    onOpenTerms = {},
                    onOpenPrivacy = {},
                    onConfirmPartitionSwitch = { vm.confirmPartitionSwitch() },
                    onCancelPartitionSwitch = { vm.cancelPartitionSwitch() },
                )
            }
        }
        return activity to vm
    }

    /** Password sign-in on the sheet, as the user does it. */
    fun signInWithPassword(compose: ComposeTestRule, vm: AuthViewModel, password: String = SignInServer.PASSWORD) {
        waitFor { vm.state.value is AuthUiState.SignedOut }
        if (compose.onAllNodesWithText("密码登录").fetchSemanticsNodes().isNotEmpty()) {
            compose.onNodeWithText("密码登录").performScrollTo().performClick()
        }
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement(SignInServer.USERNAME)
        fields[1].performTextReplacement(password)
        compose.onAllNodesWithText("登录")[0].performScrollTo().performClick()
        waitFor(message = { "state ${vm.state.value}" }) {
            vm.state.value is AuthUiState.SignedIn || (vm.state.value as? AuthUiState.SignedOut)?.failure != null
        }
    }

    /** Runs the main looper until [done] holds; network replies arrive from other threads. */
    fun waitFor(timeoutMs: Long = 15_000, message: () -> String = { "timed out" }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end, message)
            Thread.sleep(20)
        }
    }
}
